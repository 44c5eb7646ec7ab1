/*
 * Single-method contract for running a command given the shell, the typed command name, its
 * arguments and an output stream.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

public interface Executable {
	String execute(final Shell p0, final String p1, final String[] p2, final PrintStream p3) throws Throwable;
}
