/*
 * Subclass of NamedStream that adds no members of its own.
 */
package app.core;

public final class PingSession extends NamedStream {
}
