package app.core;

import java.io.PrintStream;

/**
 * one possible completion of the input line
 */
public final class CompletionCandidate {
	// the whole completed input
	final String name;

	public CompletionCandidate(String name) {
		this.name = name;
	}

	/**
	 * prints the candidate as one entry of a list on a single line
	 */
	final void printTo(PrintStream stream) {
		stream.print(name);
		stream.print("  ");
	}
}
