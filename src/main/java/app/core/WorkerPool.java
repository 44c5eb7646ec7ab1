/*
 * Runs submitted tasks on up to poolSize worker threads, creating threads on demand and reusing
 * finished workers from an idle list. submit blocks while poolSize tasks are active, and awaitIdle
 * blocks until every submitted task has finished. The first failure any task reports is rethrown
 * from awaitIdle and from later submits. stopWorkers marks the pool terminated and stops each
 * worker, after which submits throw.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class WorkerPool {

    private int poolSize;
    private String threadName;
    /**
     * pending counts tasks submitted but not yet finished, including callers still waiting for a
     * slot; active counts workers that hold a task.
     */
    private int pending = 0;
    private int active = 0;
    private LinkedList workers;
    private boolean terminated;
    private LinkedList idleWorkers;
    private TaskProcessor processor;
    private Throwable failure;

    public WorkerPool(String threadName, int poolSize, TaskProcessor processor) {
        this(threadName, poolSize, null, processor);
    }

    private WorkerPool(String threadName, int poolSize, PoolOwner owner, TaskProcessor processor) {
        this.threadName = threadName;
        this.poolSize = poolSize;
        this.processor = processor;
    }

    public final void submit(Object task) {

        Worker2 worker = acquireWorker();

        // offer fails only if the worker was stopped; the counts are then undone, so awaitIdle
        // does not wait for a task that never runs.
        if (!worker.offer(task)) {
            releaseWorker();
        }
    }

    public final synchronized void awaitIdle() {

        while (pending > 0) {
            try {
                wait();
            } catch (Throwable ignore) {
            }
        }
        if (failure != null) {
            // The failure is never cleared, so every later awaitIdle or submit throws it again.
            throw rethrow(failure);
        }
    }

    private synchronized List<Worker2> snapshotWorkers() {

        // Set under the lock, so submits from this point on throw even if no worker exists yet.
        terminated = true;

        if (workers == null) {
            return null;
        }

        // The list is copied so stop runs outside the pool's lock, while workers remove themselves
        // concurrently through removeWorker.
        return new ArrayList<>(workers);
    }

    public final void stopWorkers() {

        List<Worker2> workers = snapshotWorkers();
        if (workers == null) {
            return;
        }
        for (Worker2 worker : workers) {
            worker.stop();
        }
    }

    private synchronized Worker2 acquireWorker() {

        if (terminated) {
            throw rethrow(new Exception("Processor has been terminated"));
        }
        if (failure != null) {
            throw rethrow(failure);
        }

        // Counted before waiting, so awaitIdle also waits for callers blocked here.
        pending++;

        // For example, with poolSize 2 and two running tasks, a third submit waits here until
        // workerFinished drops active to 1.
        while (active >= poolSize) {
            try {
                wait();
            } catch (Throwable ignored) {
            }
        }

        Worker2 worker;

        if (ReadBuffer.isNullOrEmpty(idleWorkers)) {

            worker = new Worker2(this, processor);

            // Every worker thread gets the same name.
            Thread thread = new Thread(worker, threadName);
            thread.start();

            if (workers == null) {
                workers = new LinkedList();
            }
            workers.add(worker);
        } else {
            worker = (Worker2) idleWorkers.removeFirst();
        }

        active++;

        return worker;
    }

    private synchronized void releaseWorker() {
        active--;
        pending--;
        notifyAll();
    }

    synchronized void workerFinished(Worker2 worker, Throwable failure) {

        if (idleWorkers == null) {
            idleWorkers = new LinkedList();
        }
        idleWorkers.add(worker);

        active--;
        pending--;

        if (this.failure == null) {
            this.failure = failure;
        }

        notifyAll();
    }

    synchronized void removeWorker(Worker2 worker) {
        workers.remove(worker);
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable is thrown unchanged whatever its type; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
