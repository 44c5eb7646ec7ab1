/*
 * Runnable that copies lines from a reader into a SyncPrinter until the input ends or a read
 * fails, then marks itself finished. Another thread calls awaitFinished to block until that
 * happens, and the object's monitor guards the finished flag.
 */
package app.core;

import java.io.BufferedReader;

public final class StreamPump implements Runnable {
	private SyncPrinter sink;
	private BufferedReader reader;
	private boolean finished;

	public StreamPump(BufferedReader reader, SyncPrinter sink) {
		this.reader = reader;
		this.sink = sink;
		this.finished = false;
	}

	/**
	 * Loops on the flag, so spurious wakeups and swallowed interrupts simply go back to waiting.
	 */
	public final synchronized void awaitFinished() {
		while (!finished) {
			try {
				wait();
			} catch (Throwable ignore) {
			}
		}
	}

	@Override
	public final void run() {
		PooledThread.currentThread().setName("OutputSink");
		try {
			String line;
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				sink.writeLine(line);
			}
		} catch (Throwable e) {
		} finally {
			// Called in finally, so a waiter is released even when reading fails.
			markFinished();
		}
	}

	private synchronized void markFinished() {
		this.finished = true;
		notify();
	}
}
