package app.core;

/**
 * Marker type with no members, for values delivered to an EventHandler.
 */
public interface Event {

}
