package app.core;

import java.util.ArrayDeque;

/**
 * Pool of at most count byte buffers of one size. a() waits while all of them are in use.
 */
public final class XdmCollectors {

	public XdmCollectors(int size, int count) {
		this.size = size;
		this.count = count;
	}

	public final int size() {
		return size;
	}

	public final synchronized byte[] a() {
		while (free.isEmpty() && created >= count) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return new byte[size];
			}
		}
		if (free.isEmpty()) {
			created++;
			return new byte[size];
		}
		return free.pop();
	}

	/**
	 * Buffers of another size were not taken from the pool and are dropped.
	 */
	public final synchronized void a(byte[] buffer) {
		if (buffer.length == size) {
			free.push(buffer);
			notifyAll();
		}
	}

	private final int size;
	private final int count;
	private int created;
	private final ArrayDeque<byte[]> free = new ArrayDeque<>();
}
