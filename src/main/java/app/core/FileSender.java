package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * Sends files through a pool, several at a time: each file is queued for one of the workers,
 * which opens a stream named by its path relative to the root and sends the content.
 */
public final class FileSender {

	public boolean verbose;
	public boolean skipEmpty;
	public final AtomicLong bytesSent = new AtomicLong();
	public final AtomicLong filesSent = new AtomicLong();

	public FileSender(ResourcePool pool, int nbWorkers) {
		this.pool = pool;
		this.nbWorkers = nbWorkers;
		for (int i = 0; i < nbWorkers; i++) {
			new Thread(new WriteWorker2(this, queue), "File sender").start();
		}
	}

	/**
	 * Queues every file below dir, named relative to root.
	 */
	public final void sendTree(Path root, Path dir) throws IOException, InterruptedException {
		try (Stream<Path> files = Files.walk(dir)) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path file = i.next();
				if (Files.isRegularFile(file)) {
					sendFile(root, file);
				}
			}
		}
	}

	/**
	 * Queues the file, named relative to root, or by its own name when root is null.
	 */
	public final void sendFile(Path root, Path file) throws IOException, InterruptedException {
		if (skipEmpty && Files.size(file) == 0) {
			return;
		}
		Path target = (root == null) ? file.getFileName() : root.relativize(file);
		long position;
		synchronized (this) {
			pending++;
			position = ++queued;
		}
		queue.put(new WriteRequest(position, file, target) {
			@Override
			protected void onSuccess() {
				filesSent.incrementAndGet();
				done();
			}

			@Override
			protected void onFailure() {
				System.out.println("Failed to send: " + source);
				done();
			}
		});
	}

	private synchronized void done() {
		pending--;
		notifyAll();
	}

	public final synchronized void awaitPending() throws InterruptedException {
		while (pending > 0) {
			wait();
		}
	}

	/**
	 * Stops the workers once the queued files are sent.
	 */
	public final void close() throws InterruptedException {
		for (int i = 0; i < nbWorkers; i++) {
			queue.put(new WriteRequest(0, null, null));
		}
	}

	/**
	 * Sends one file; position is its place in the order the files were queued.
	 */
	final void sendEntry(PacketBuffer buffer, long position, Path source, Path target) throws IOException {
		buffer.takePosition(0);
		buffer.writeString(target.toString().replace(File.separatorChar, '/'));
		PacketBuffer handle = pool.allocate(buffer);
		SeekableInputStream in = new FileArcInput(source.toFile());
		try {
			long n = pool.send(handle, in);
			bytesSent.addAndGet(n);
			if (verbose) {
				System.out.println("[" + position + "] " + source + ": " + n + " byte(s) [" + DataSizes.formatBytes(n) + "]");
			}
		} finally {
			in.close();
		}
	}

	private final ResourcePool pool;
	private final int nbWorkers;
	private final BlockingQueue queue = new LinkedBlockingQueue();
	private long pending;
	private long queued;
}
