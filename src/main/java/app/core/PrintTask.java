package app.core;

/**
 * simple class that contains a String to be printed in an asynchronous way in
 * the terminal window
 * 
 *
 */
final class PrintTask implements Runnable {
	private String text;
	private boolean flushPrompt;
	private AtermWindow terminal;

	PrintTask(AtermWindow terminal, String text, boolean flushPrompt) {
		this.terminal = terminal;
		this.text = text;
		this.flushPrompt = flushPrompt;
	}

	@Override
	public final void run() {
		// Runs on the event dispatch thread when queued by printAsync, using the values captured
		// at construction.
		terminal.printNow(text, flushPrompt);
	}
}
