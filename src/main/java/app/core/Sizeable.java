/*
 * Anything that can report its size as a long through getSize.
 */
package app.core;

public interface Sizeable {
	public abstract long getSize();
}
