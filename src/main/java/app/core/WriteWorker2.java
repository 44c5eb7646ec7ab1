/*
 * Drains a blocking queue one request at a time on the thread that calls run, reusing one
 * PacketBuffer for every send.
 */
package app.core;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;

// Takes write requests from the queue and passes them to the file sender
// until a request without a target arrives.
public final class WriteWorker2 implements Runnable {
    private FileSender handler;
    private BlockingQueue queue;
    private PacketBuffer buffer;

    public WriteWorker2(FileSender handler, BlockingQueue queue) {
        this.handler = handler;
        this.queue = queue;
        buffer = new PacketBuffer(128);
    }

    @Override
    public final void run() {
        try {
            while (true) {
                WriteRequest next = null;
                next = (WriteRequest) queue.take();
                // A request with a null target ends the loop, and the worker returns without
                // calling either hook on it.
                if (next.target == null) {
                    return;
                }
                // Any failure of one send calls onFailure and moves on to the next request, so one
                // bad file does not stop the worker.
                try {
                    handler.sendEntry(buffer, next.position, next.source, next.target);
                    // If onSuccess itself throws, the Throwable branch then calls onFailure for
                    // the same request.
                    next.onSuccess();
                } catch (IOException e) {
                    next.onFailure();
                } catch (Throwable e) {
                    new IOException(e);
                    next.onFailure();
                }
            }
        } catch (Throwable e) {
            // Reached through interruption during take, a queue element that is not a
            // WriteRequest, or an exception from onFailure; the worker prints the trace and stops.
            e.printStackTrace();
        }
    }
}
