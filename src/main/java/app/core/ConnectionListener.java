/*
 * Callback pair that receives the ServerSession2 when a connection is made and again when it is
 * dropped.
 */
package app.core;

public interface ConnectionListener {
    void onConnected(ServerSession2 connection);
    void onDisconnected(ServerSession2 connection);
}
