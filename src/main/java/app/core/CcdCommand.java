/*
 * Shell command that sets or clears the current collection on a shared Vfs and returns the
 * collection value Vfs then holds. Zero arguments clear it, one argument sets it, and more than
 * one is rejected.
 */
package app.core;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

public class CcdCommand implements Command2 {
	private Vfs vfs;

	public static void registerCommand(CommandLineArguments arguments) {
		arguments.printUsage("file.transfer.server", System.out);
	}

	public CcdCommand(Vfs vfs) {
		this.vfs = vfs;
	}

	@Override
	public void printUsage(PrintStream out) {
		out.println("cd: ");
		out.println("	synopsis:");
		out.println("		Changes current collection. If unspecified, then clears the collection.");
		out.println();
		out.println("	usage:");
		out.println("		ccd <path>");
		out.println();
		out.println("	arguments:");
		out.println(
				"		-path  [optional] Absolute, or relative collection path. If absolute, then relative to the current namespace. The path can be an asset identifier (number) or named path.");
	}

	@Override
	public String execute(Shell shell, String commandName, String[] args, PrintStream out) {
		try {
			if ((args != null) && (args.length > 1)) {
				throw new Exception("Invalid usage: expected 'ccd [<path>]'");
			}

			// A null or empty argument array passes a null String, which clears the collection.
			if ((args == null) || (args.length == 0)) {
				vfs.setCollection((String) null);
			} else {
				vfs.setCollection(args[0]);
			}

			// Returns what Vfs holds after the change, rather than the raw argument.
			return vfs.collection;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Rethrows any Throwable, checked or not, without declaring it; the RuntimeException return
	 * type only lets callers write 'throw sneakyThrow(ex)'.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
