/*
 * Command that takes exactly one string and returns it escaped by Shell.escapeBraces.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class TclSafeCommand implements Command2 {
	public static final TclSafeCommand instance;
	
	static {
		instance = new TclSafeCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Converts a string to a 'safe' TCL string value where characters like '[', ']', '{' and '}' are converted to '\\[', '\\]', '\\{' and '\\}' etc. E.g. 'tsafe <string>'");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			String arg;
			// A null argv or any count other than one raises an Exception carrying the usage text,
			// which rethrow passes on unchecked.
			if (argv == null || argv.length != 1) {
				throw new Exception("Invalid number of arguments. Expected tsafe <string>");
			}
			arg = argv[0];
			return Shell.escapeBraces(arg);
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
