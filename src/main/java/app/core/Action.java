/*
 * Declares a parameterless operation run for its effects, with no result.
 */
package app.core;

public interface Action {
	void execute();
}
