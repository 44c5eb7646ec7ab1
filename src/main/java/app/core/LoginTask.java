/*
 * Runs SessionManager.showLoginDialog as a Runnable, so it can be handed to another thread. The
 * caller reads succeeded or failure once run returns.
 */
package app.core;

final class LoginTask implements Runnable {
	@Override
	public final void run() {
		// Any throwable is stored rather than thrown, so the caller can rethrow it on its own
		// thread.
		try {
			this.succeeded = SessionManager.showLoginDialog(this.argument);
		} catch (final Throwable e) {
			this.failure = e;
		}
	}

	public LoginTask(final String arg) {
		this.argument = arg;

		//
		// The outcome of running this task
		//
		this.succeeded = false;

		this.failure = null;
	}

	private String argument;

	boolean succeeded;

	Throwable failure;
}
