/*
 * One queued send for WriteWorker2; a null target stops the worker, and subclasses override the
 * hooks to learn the outcome.
 */
package app.core;

import java.nio.file.Path;

public class WriteRequest {
    long position;
    Path source;
    Path target;

    public WriteRequest(long position, Path source, Path target) {
        this.position = position;
        this.source = source;
        this.target = target;
    }

    protected void onSuccess() {
    }

    protected void onFailure() {
    }
}
