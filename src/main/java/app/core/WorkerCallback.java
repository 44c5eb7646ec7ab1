package app.core;

/**
 * ends a job: clears the busy state and writes the next prompt on a line of
 * its own; runs on the event thread
 *
 */
final class WorkerCallback implements Runnable {
	private AtermWindow terminal;

	WorkerCallback(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void run() {
		terminal.setBusy(false);
		String text = terminal.textArea.getText();
		if (text.length() > 0 && !text.endsWith("\n"))
			terminal.outStream.println();
		terminal.flushOutput();
	}
}
