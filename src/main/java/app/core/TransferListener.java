package app.core;

// Receives notifications about a transfer: status updates, progress and completion.
public interface TransferListener {

    // Called with a status update for the transfer.
    void onStatus(String id, String name, long fileProcessedCount);

    // Called with the number of bytes and files transferred.
    void onProgress(long bytes, long files);

    // Called when the transfer is complete.
    void onComplete();

}
