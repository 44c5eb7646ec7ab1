package app.core;

/**
 * marks the terminal busy when a job starts; runs on the event thread
 *
 */
final class WorkerListener implements Runnable {
	private AtermWindow terminal;

	WorkerListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void run() {
		terminal.setBusy(true);
	}
}
