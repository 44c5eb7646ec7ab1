package app.core;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Asynchronous force (sync to storage) of one file channel: each request is run by a worker of
 * ForceQueue. With reportProgress, a force is requested each time bytesPerForce bytes have been
 * written (0: after every write). metadata selects force(true) over force(false).
 */
public final class ForceRequest {

	/**
	 * listener: none of the callers passes one.
	 */
	public ForceRequest(FileChannel channel, long bytesPerForce, boolean metadata, Object listener) {
		this.channel = channel;
		this.bytesPerForce = bytesPerForce;
		this.metadata = metadata;
	}

	public final void requestForce() {
		synchronized (this) {
			requested++;
		}
		ForceQueue.submit(this);
	}

	public final void reportProgress(long bytes) {
		boolean force;
		synchronized (this) {
			unforcedBytes += bytes;
			force = unforcedBytes >= bytesPerForce;
			if (force) {
				unforcedBytes = 0;
			}
		}
		if (force) {
			requestForce();
		}
	}

	/**
	 * Run by a ForceQueue worker. A failure is kept and thrown by completeForces.
	 */
	final void execute() {
		try {
			channel.force(metadata);
		} catch (Throwable t) {
			synchronized (this) {
				error = t;
			}
		}
		synchronized (this) {
			completed++;
			notifyAll();
		}
	}

	/**
	 * Waits until every requested force has run, and returns how many ran.
	 */
	public final synchronized long completeForces() throws IOException {
		while (completed < requested) {
			try {
				wait();
			} catch (InterruptedException ex) {
				throw new IOException(ex);
			}
		}
		if (error != null) {
			throw new IOException("Force failed: " + error.getMessage(), error);
		}
		return completed;
	}

	private final FileChannel channel;
	private final long bytesPerForce;
	private final boolean metadata;
	private long unforcedBytes;
	private long requested;
	private long completed;
	private Throwable error;
}
