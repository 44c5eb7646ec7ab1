/*
 * Describes one task to poll and hands it to a MonitorWorker: start3 reuses an idle worker from
 * the shared pool or starts a new thread, and stop ends polling. Both are idempotent, so the
 * listener's onStart and onStop each fire at most once.
 */
package app.core;

import arc.mf.client.ServiceStatus;

import java.util.Stack;

/**
 * Monitors the status of a task. 
 */
public final class TaskStatusMonitor implements Action {

	/**
	 * Idle MonitorWorkers, guarded by synchronizing on the stack itself both here and in
	 * MonitorWorker.
	 */
	static Stack pool = new Stack();
	
	ServerSession2 session;
	long generation;
	long taskId;
	private boolean stopped;
	private boolean started;
	private long waitMillis;
	StatusListener listener;

	public TaskStatusMonitor(ServerSession2 session, long generation, long taskId, long waitMillis, StatusListener listener) {
		this.session = session;
		this.generation = generation;
		this.taskId = taskId;
		this.stopped = false;
		this.started = false;
		this.waitMillis = waitMillis;
		this.listener = listener;
	}

	public final synchronized void start3() {
		if (this.started) {
			return;
		}
		this.started = true;
		this.listener.onStart();
		synchronized(pool) {
			MonitorWorker worker;
			if(pool.isEmpty()) {
				worker = new MonitorWorker();
				Thread thread = new Thread(worker, "Service Status Monitor");
				thread.start();
			} else {
				worker = (MonitorWorker) pool.pop();
			}
			worker.assign(this);
		}
	}

	final synchronized boolean waitUnlessStopped() {
		if (this.stopped) {
			return false;
		}
		try {
			// Waits up to waitMillis between polls, and stop's notifyAll ends the wait early; with
			// waitMillis 0 the wait normally lasts until stop is called, so no poll happens.
			this.wait(this.waitMillis);
		} catch (Throwable e) {
		}
		if (this.stopped) {
			return false;
		}
		return true;
	}

	public final synchronized void stop() {
		if (this.stopped) {
			return;
		}
		this.stopped = true;
		this.listener.onStop();
		this.notifyAll();
	}

	@Override
	public final void execute() {
		this.stop();
	}

}
