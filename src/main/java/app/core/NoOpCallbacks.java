/*
 * Implements ResourceProtocol without declaring any members of its own.
 */
package app.core;

public final class NoOpCallbacks implements ResourceProtocol {

}
