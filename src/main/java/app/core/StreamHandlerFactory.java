package app.core;

/**
 * Opens a new connection to a transfer server.
 */
public interface StreamHandlerFactory {

	StreamHandler create(NameKey target);
}
