/*
 * Callback taking one Event through handle and returning a boolean.
 */
package app.core;

public interface EventHandler {
	boolean handle(Event e);
}
