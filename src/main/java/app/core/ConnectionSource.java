/*
 * Condition that is ready exactly when the wrapped Packet reports itself available.
 */
package app.core;

final class ConnectionSource implements Condition2 {

    private Packet source;

    ConnectionSource(ServerConnection2 server, Packet collection) {
        source = collection;
    }

    @Override
    public final boolean isReady() {
        return source.isAvailable();
    }

}
