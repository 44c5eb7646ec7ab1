/*
 * Command that escapes one string for the shell: the text goes through TextUtil.escape with a
 * backslash, then each '<' and '>' is prefixed. A lone '<' or '>' is answered directly.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class SafeShellCommand implements Command2 {
	public static final SafeShellCommand instance;
	
	static {
		instance = new SafeShellCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Converts a string to a 'safe' shell value where characters like '<' and '>' are converted to '\\\\<' and '\\\\>' etc. E.g. 'ssafe <string>'");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			String s;
			if (argv == null || argv.length != 1) {
				throw new Exception("Invalid number of arguments. Expected ssafe <string>");
			}
			s = argv[0];
			// A null or empty argument is returned unchanged.
			if (s == null || s.length() == 0) {
				return s;
			}
			if (s.equals(">")) {
				return "\\\\>";
			}
			if (s.equals("<")) {
				return "\\\\<";
			}
			// The escape runs before the replacements, so the backslashes added before '<' and '>'
			// aren't escaped a second time; each '<' becomes two backslashes then '<'.
			s = TextUtil.escape(s, "\\").replace("<", "\\\\<").replace(">", "\\\\>");
			return s;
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
