package arc.file;

import app.core.AbortCheck;
import app.core.ArchiveTransform;
import app.core.ChunkEntry;
import app.core.SnapshotTool;
import arc.licence.LicencedResource;
import arc.nxml.XmlNode;
import arc.pc.Worker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The stage of the archive pipeline that encodes (when writing) or decodes (when reading) each
 * chunk with its worker, then hands the chunks on downstream in the order they came. With more
 * than one concurrent worker the transforms run on a thread pool; otherwise in the caller's
 * thread. A failure is kept, and thrown to the next caller.
 */
public final class FileIoStatistics implements LicencedResource {

    private boolean reading;
    private Worker worker;
    private int maxConcurrent = 1;
    private LicencedResource downstream;
    private ExecutorService executor;
    private Future<?> last;
    private int pending;
    private Throwable failure;

    public FileIoStatistics(boolean reading) {
        this.reading = reading;
    }

    public void setDefaultWorker(Worker worker) {
        this.worker = worker;
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public void setDownstream(LicencedResource downstream) {
        this.downstream = downstream;
    }

    public synchronized boolean hasFailed() {
        return failure != null;
    }

    @Override
    public void loadWith(ChunkEntry chunk, AbortCheck abortCheck) {
        // Reading decodes whatever each chunk's state says; the decoder skips chunks it did not
        // encode.
        Worker w = (worker != null) ? worker : new SnapshotTool(0);
        ArchiveTransform transform = reading ? w.release(downstream) : w.acquire(downstream);
        if (maxConcurrent <= 1) {
            checkFailure();
            try {
                transform.apply(chunk);
                transform.deliver(chunk, abortCheck);
            } catch (Throwable t) {
                fail(t);
                throw rethrow(t);
            }
            return;
        }
        submit(transform, chunk, abortCheck);
    }

    private synchronized void submit(ArchiveTransform transform, ChunkEntry chunk, AbortCheck abortCheck) {
        // At most twice maxConcurrent chunks wait in the pool.
        while (pending >= 2 * maxConcurrent && failure == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw rethrow(e);
            }
        }
        checkFailure();
        if (executor == null) {
            executor = Executors.newFixedThreadPool(maxConcurrent, r -> {
                Thread t = new Thread(r, "Archive Worker");
                t.setDaemon(true);
                return t;
            });
        }
        Future<?> previous = last;
        pending++;
        last = executor.submit(() -> {
            try {
                transform.apply(chunk);
                // Chunks are handed on in order: each waits for the one before it.
                if (previous != null) {
                    previous.get();
                }
                if (!hasFailed()) {
                    transform.deliver(chunk, abortCheck);
                }
            } catch (Throwable t) {
                fail(t);
            } finally {
                done();
            }
            return null;
        });
    }

    private synchronized void done() {
        pending--;
        notifyAll();
    }

    private synchronized void fail(Throwable t) {
        if (failure == null) {
            failure = t;
        }
        notifyAll();
    }

    private synchronized void checkFailure() {
        if (failure != null) {
            throw rethrow(failure);
        }
    }

    @Override
    public void load(ChunkEntry chunk) {
        downstream.load(chunk);
    }

    @Override
    public void loadFromXml(XmlNode node) {
        downstream.loadFromXml(node);
    }

    /**
     * Waits until every chunk has been handed on, and stops the threads.
     */
    public void shutdown() {
        Future<?> end;
        synchronized (this) {
            end = last;
        }
        try {
            if (end != null) {
                end.get();
            }
        } catch (Throwable t) {
            fail(t);
        }
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
