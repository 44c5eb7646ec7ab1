/*
 * Prints whole lines to a PrintStream under the instance lock and flushes each one, so lines from
 * concurrent writers stay intact.
 */
package app.core;

import java.io.PrintStream;

public final class SyncPrinter {
	private PrintStream out;

	public SyncPrinter(PrintStream out) {
		this.out = out;
	}

	public final synchronized void writeLine(String line) {
		this.out.println(line);
		this.out.flush();
	}
}
