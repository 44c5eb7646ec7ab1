/*
 * Combines the last queued Event with a new one; returning null keeps both.
 */
package app.core;

public interface EventMerger {
	Event merge(Event last, Event current);
}
