package app.core;

/**
 * Receives the progress of a transfer: its start, the bytes and units done, and its end.
 */
public interface ByteProgress {

    void startServerTask();

    void endServerTask();

    /**
     * The units of work done (assets, sent in batches) and the bytes moved (sent once a second).
     */
    void reportProgress(long deltaUnits, long deltaBytes);

    default void begin() {
        startServerTask();
    }

    default void end() {
        endServerTask();
    }

    /**
     * Callers count units first: update(1, 0) is one step done, update(0, n) n bytes.
     */
    default void update(long deltaUnits, long deltaBytes) {
        reportProgress(deltaUnits, deltaBytes);
    }
}
