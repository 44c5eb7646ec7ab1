package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Follows the work of a file system compile: begun for the file or folder it starts at, told the
 * files done, skipped and bytes sent as they go, and ended once. FileSystemCompiler calls the
 * shorter names.
 */
public interface FileTaskListener {

    void beginTask(File file) throws IOException;

    void endTask();

    /**
     * The counts are those since the last call.
     */
    void reportProgress(long done, long skipped, long bytes);

    default void started(File file) throws IOException {
        beginTask(file);
    }

    default void finish() {
        endTask();
    }

    default void update(long done, long skipped, long bytes) {
        reportProgress(done, skipped, bytes);
    }

    default void increment(long done, long skipped, long bytes) {
        reportProgress(done, skipped, bytes);
    }
}
