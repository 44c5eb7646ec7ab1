package app.core;

import arc.archive.ca.impl.io.ArchiveReader;

/**
 * A worker thread of an ArchiveReader: runs the jobs assigned to it, going back to the reader's
 * idle list after each, until it is released.
 */
public final class ReaderWorker implements Runnable {

    private ArchiveReader reader;
    private ReadJob job;
    private boolean released;

    public ReaderWorker(ArchiveReader reader, ReadJob job) {
        this.reader = reader;
        this.job = job;
    }

    public synchronized void assign(ReadJob job) {
        this.job = job;
        notifyAll();
    }

    public synchronized void release() {
        released = true;
        notifyAll();
    }

    private synchronized ReadJob next() throws InterruptedException {
        while (job == null && !released) {
            wait();
        }
        ReadJob next = job;
        job = null;
        return next;
    }

    @Override
    public void run() {
        try {
            for (ReadJob next = next(); next != null; next = next()) {
                next.run();
                reader.recycleWorker(this);
            }
        } catch (InterruptedException e) {
            // Ends the worker.
        } finally {
            reader.workerFinished(this);
        }
    }
}
