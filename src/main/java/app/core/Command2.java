/*
 * Combines Executable and UsageProvider into the one type that registry commands implement.
 */
package app.core;

public interface Command2 extends Executable, UsageProvider {
}
