/*
 * Command that reads or sets a shell variable. With one argument it returns the variable's value
 * from the shell; with two it passes name and value to Shell.forgetVariable and returns the new
 * value.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ExportCommand implements Command2 {
	public static final ExportCommand instance;
	
	static {
		instance = new ExportCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Returns or sets a variable to be exported from the script. Usage: \"export varName ?newValue?\"");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			String var;
			String value = null;
			String value2;
			// Only one or two arguments are accepted; a null or empty argv, or more than two,
			// fails with the usage text.
			if (argv == null || argv.length <= 0 || argv.length > 2) {
				throw new Exception(" wrong # args: should be \"export varName ?newValue?\"");
			}
			var = argv[0];
			if (argv.length > 1) {
				value2 = argv[1];
				state.forgetVariable(var, value2);
				value = value2;
			} else {
				value = state.getVariable(var);
			}
			return value;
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
