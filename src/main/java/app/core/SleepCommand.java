/*
 * Command that blocks the calling thread for a time given as its one argument. The argument is a
 * number followed by 'ms' for milliseconds or by 's' for seconds; with no suffix it is read as
 * seconds. The value is parsed with Long.parseLong, converted to milliseconds and passed to
 * Thread.sleep. Bad input is reported with the expected form.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class SleepCommand implements Command2 {
	public static final SleepCommand instance;
	
	static {
		instance = new SleepCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Causes the shell to pause/sleep for a specified number of seconds or milli-seconds. E.g. 'sleep 10s' or 'sleep 2000ms' - if the unit of time is ommitted, then defaults to seconds.");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			long parseLong = 0L;
			String str;
			boolean millis;
			String substring;
			if (argv == null || argv.length != 1) {
				throw new Exception("Expected time to sleep.");
			}
			str = argv[0];
			// 'ms' must be tested before 's', since '10ms' also ends in 's'; testing 's' first
			// would leave '10m', which fails to parse.
			if (str.endsWith("ms")) {
				millis = true;
				substring = str.substring(0, str.length() - 2);
			} else if (str.endsWith("s")) {
				millis = false;
				substring = str.substring(0, str.length() - 1);
			} else {
				millis = false;
				substring = str;
			}
			try {
				parseLong = Long.parseLong(substring);
			} catch (NumberFormatException ex) {
				throw new Exception("Invalid time specification '" + str + "' - expected time of the form '<number>[s|ms]'");
			}
			if (!millis) {
				// For example, '10s' gives 10 * 1000 = 10000 ms, while '2000ms' stays 2000.
				parseLong *= 1000L;
			}
			// A negative value makes Thread.sleep throw IllegalArgumentException, and an interrupt
			// surfaces as InterruptedException through rethrow.
			Thread.sleep(parseLong);
			return null;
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
