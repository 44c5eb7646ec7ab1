package app.core;

import java.io.IOException;

/**
 * Queues the chunks of one stream on the session and counts them until the peer has acknowledged
 * each.
 */
public final class ChunkSender {

	public ChunkSender(PacketSession session, XdmCollectors pool) {
		this.session = session;
		this.pool = pool;
	}

	public final void submit(long streamId, long offset, int total, int length, byte[] data) {
		synchronized (this) {
			pending++;
		}
		session.onData(new Chunk(streamId, offset, total, length, data, pool, this));
	}

	final synchronized void onRelease(Chunk chunk) {
		pending--;
		acknowledged += chunk.length;
		notifyAll();
	}

	/**
	 * Waits until every submitted chunk is acknowledged and returns their byte count. Fails when no
	 * sender is left to send what is pending.
	 */
	public final synchronized long awaitDrain() throws IOException {
		while (pending > 0) {
			if (session.getSenderCount() == 0) {
				throw new IOException("All network connections have failed: " + pending + " chunk(s) not sent");
			}
			try {
				wait(1000);
			} catch (InterruptedException ex) {
				throw new IOException(ex);
			}
		}
		return acknowledged;
	}

	private final PacketSession session;
	private final XdmCollectors pool;
	private int pending;
	private long acknowledged;
}
