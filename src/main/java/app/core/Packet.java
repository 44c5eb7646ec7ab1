package app.core;

/**
 * Watches the bytes of one transfer: reportStart once, reportProgress per block, then finish (or
 * cancel when the stream ends early). isAvailable is true once the transfer is to stop.
 */
public interface Packet {
    boolean isAvailable();

    void reportStart(int id, long length);

    void reportProgress(long bytes) throws Exception;

    void finish();

    default void cancel() {
        finish();
    }

    /**
     * The connection lets go of the packet (SocketConnection.close): finish has already run, or
     * the transfer never started, so there is nothing to end.
     */
    default void release() {
    }
}
