/*
 * Runs on its own thread, taking one task at a time from a single-slot hand-off, passing it to the
 * processor and reporting completion to the pool. offer blocks while the slot is full, the run
 * loop clears the slot after each task, and stop makes take return null so the thread leaves the
 * pool.
 */
package app.core;

final class Worker2 implements Runnable {

    private WorkerPool pool;
    private Object task;
    private boolean stopped = false;
    private TaskProcessor processor;

    public Worker2(WorkerPool pool, TaskProcessor processor) {

        this.pool = pool;
        this.processor = processor;
    }

    public final synchronized boolean offer(Object task) {

        if (stopped) {
            return false;
        }

        // workerFinished puts this worker back on the idle list before clearTask runs, so a new
        // offer can arrive while the old task still fills the slot; this wait covers that gap.
        while (this.task != null) {
            try {
                wait();
            } catch (Throwable ignore) {
            }
        }

        this.task = task;
        notifyAll();

        return true;
    }

    public final synchronized void stop() {
        stopped = true;
        // Wakes the thread if it is blocked in take, so it sees the flag and exits.
        notify();
    }

    private synchronized Object take() {

        if (stopped) {
            return null;
        }
        while (task == null) {
            if (stopped)
                return null;
            try {
                wait();
            } catch (Throwable ignore) {
            }
        }
        // The task stays in the slot until clearTask, which keeps offer blocked while it runs.
        return task;
    }

    private synchronized boolean hasTask() {
        return !(task == null);
    }

    private synchronized void clearTask() {
        task = null;
        notifyAll();
    }

    @Override
    public final void run() {

        Object task = take();

        while (task != null) {
            try {
                processor.process(task);
                // Success and failure are both reported before the slot is cleared, so the pool
                // counts the worker idle slightly before it can accept a task.
                pool.workerFinished(this, null);

            } catch (Throwable t) {
                pool.workerFinished(this, t);

            } finally {
                clearTask();
            }

            task = take();
        }

        // A task still in the slot here was offered but never run, because take returns null once
        // stopped; it is reported as failed with Terminated.
        if (hasTask()) {
            pool.workerFinished(this, new Exception("Terminated"));
        }

        pool.removeWorker(this);
    }
}
