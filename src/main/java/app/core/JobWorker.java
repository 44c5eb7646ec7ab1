package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

/**
 * runs the lines entered at the prompt one after the other on its own thread,
 * so that the window stays responsive while a command runs
 *
 */
final class JobWorker implements Runnable {
	// lines waiting to run: JobRequests
	final BlockingQueue requests = new LinkedBlockingQueue();
	final AtermWindow terminal;
	// posted to the event thread before and after each job
	private final WorkerListener listener;
	private final WorkerCallback callback;

	/**
	 * @param frame    the frame kept busy while a job runs: the terminal itself,
	 *                 through listener and callback
	 * @param terminal the window whose command processor runs the lines
	 */
	JobWorker(AppFrame frame, AtermWindow terminal, WorkerListener listener, WorkerCallback callback) {
		this.terminal = terminal;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public final void run() {
		while (true) {
			JobRequest request;
			try {
				request = (JobRequest) requests.take();
			} catch (InterruptedException e) {
				return;
			}
			SwingUtilities.invokeLater(listener);
			try {
				request.run();
			} catch (Throwable t) {
				// the worker keeps serving the next lines
				ErrorLog.logError(t);
			}
			SwingUtilities.invokeLater(callback);
		}
	}
}
