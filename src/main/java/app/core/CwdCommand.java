/*
 * Shell command that returns the shared Vfs namespace without printing it and rejects any
 * argument. A static helper times the creation of numbered empty files in a directory.
 */
package app.core;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class CwdCommand implements Command2 {
	private Vfs vfs;

	/**
	 * Creates file_0 up to file_(count-1); createNewFile's result is ignored, so existing files
	 * still count. The rate divides count by elapsed seconds, e.g. 500 files in 250 ms gives
	 * 2000.0 per second; an elapsed time of 0 gives Infinity.
	 */
	public static void createFiles(File directory, long count) throws IOException {
		long start = TimeUtil.policyTime();

		for (long i = 0; i < count; i++) {
			File file = new File(directory, "file_" + i);
			file.createNewFile();
		}

		long end;
		long elapsed = (end = TimeUtil.policyTime()) - start;

		System.out.println("Create: " + count + " file(s): " + ElapsedTime.fromMillis(elapsed) + " at "
				+ (count / (elapsed / 1000.0)) + " file(s) per second");
	}

	public CwdCommand(Vfs vfs) {
		this.vfs = vfs;
	}

	@Override
	public void printUsage(PrintStream out) {
		out.println("cwd: ");
		out.println("	synopsis:");
		out.println("		Returns the current namespace/directory. Unlike 'pwd', returns the namespace without printing it out.");
		out.println();
	}

	@Override
	public String execute(Shell shell, String commandName, String[] args, PrintStream out) {
		try {
			if ((args != null) && (args.length > 0)) {
				throw new Exception("Invalid usage: expected 'cwd'");
			}

			return vfs.namespace;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
