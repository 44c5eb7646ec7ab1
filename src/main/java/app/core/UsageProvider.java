/*
 * Contract for printing a command's help text to a given stream; implementations may throw any
 * Throwable.
 */
package app.core;

import java.io.PrintStream;

public interface UsageProvider {
	void printUsage(final PrintStream p0) throws Throwable;
}
