package app.core;

/**
 * one line entered at the prompt, run by the JobWorker
 *
 */
final class JobRequest implements Runnable {
	private JobWorker worker;
	private String input;
	// text after the caret when the line was entered, or null
	private String remainder;

	JobRequest(JobWorker worker, String input, String remainder) {
		this.worker = worker;
		this.input = input;
		this.remainder = remainder;
	}

	@Override
	public final void run() {
		AtermWindow terminal = worker.terminal;
		// ends the entered line, in the window and in any log
		terminal.outStream.println();
		try {
			terminal.completer.execute(remainder != null ? input + remainder : input);
		} finally {
			// all output reaches the window before the next prompt
			terminal.outStream.flush();
		}
	}
}
