/*
 * Runnable whose run method calls Task.gcLoop on the running thread.
 */
package app.core;

import arc.utils.Task;

public final class TaskRunner implements Runnable {
    @Override
    public final void run() {
        Task.gcLoop();
    }
}
