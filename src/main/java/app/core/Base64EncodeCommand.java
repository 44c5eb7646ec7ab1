/*
 * Shell command that returns its single string argument base-64 encoded by Base64.encode. An
 * ExecutionContext frame is pushed for the call so a failure can be wrapped with the context dump
 * before rethrow passes it on.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class Base64EncodeCommand implements Command2 {
	public static final Base64EncodeCommand instance;
	
	static {
		instance = new Base64EncodeCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Converts a string to base-64 encoded string.");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			ExecutionContext.push("function", "base64encode");
			try {
				String arg;
				if (argv == null || argv.length != 1) {
					throw new Exception("Invalid number of arguments. Expected base64encode <string>");
				}
				arg = argv[0];
				return Base64.encode(arg);
			} catch (Throwable e) {
				final String msg;
				// The dump is taken before the finally pops the frame, so it still includes this
				// command's frame; a null dump lets the original failure through unwrapped.
				if ((msg = ExecutionContext.dump()) == null) {
					throw e;
				}
				throw new Exception(msg, e);
			} finally {
				ExecutionContext.pop();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
