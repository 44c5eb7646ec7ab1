package app.core;

/**
 * simple class that clears all text from the terminal window
 * 
 * 
 */
public final class ClearTask implements Runnable {
	private AtermWindow terminal;

	public ClearTask(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void run() {
		// Each run empties the whole text area, including any prompt.
		terminal.clearText();
	}
}
