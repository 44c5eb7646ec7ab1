/*
 * Prints all arguments joined with no separator, then a newline, and returns null as the command
 * result.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public final class EchoCommand implements Executable {
	public EchoCommand(final Shell state) {
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		final StringBuffer s;
		// A null argv prints an empty line; arguments 'a' and 'b' print 'ab'.
		if ((s = new StringBuffer()) != null && argv != null) {
			final String[] array;
			final int length = (array = argv).length;
			int i = 0;
			while (i < length) {
				s.append(array[i]);
				++i;
			}
		}
		out.println(s.toString());
		return null;
	}
}
