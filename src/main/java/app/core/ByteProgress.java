package app.core;

/**
 * Receives the progress of a transfer: its start, the bytes and units done, and its end.
 */
public interface ByteProgress {

    void startServerTask();

    void endServerTask();

    void reportProgress(long deltaBytes, long deltaUnits);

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
        reportProgress(deltaBytes, deltaUnits);
    }
}
