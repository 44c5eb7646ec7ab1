package app.core;

import java.util.ArrayDeque;

/**
 * Bounded queue of chunks waiting for a sender. put waits while it is full; take waits while it is
 * empty and returns null once it is closed.
 */
public final class ChunkQueue {

	public ChunkQueue(int capacity) {
		this.capacity = capacity;
	}

	public final synchronized void put(Chunk chunk) {
		while (chunks.size() >= capacity && !closed) {
			waitQuietly();
		}
		chunks.add(chunk);
		notifyAll();
	}

	public final synchronized Chunk take() {
		while (chunks.isEmpty() && !closed) {
			waitQuietly();
		}
		if (closed) {
			return null;
		}
		Chunk chunk = chunks.poll();
		notifyAll();
		return chunk;
	}

	public final synchronized void close() {
		closed = true;
		notifyAll();
	}

	private void waitQuietly() {
		try {
			wait();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	private final int capacity;
	private final ArrayDeque<Chunk> chunks = new ArrayDeque<>();
	private boolean closed;
}
