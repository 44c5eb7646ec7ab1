/*
 * Holds one private boolean, set to false by an instance initializer.
 */
package app.core;

public final class FlagHolder {
	private boolean enabled;

	{
		enabled = false;
	}
}
