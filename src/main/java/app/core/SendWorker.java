/*
 * Sending side of one transfer: run writes a 12-byte header with the buffer size and byte count,
 * sends that many bytes from its buffer, then checks the receiver's 8-byte count. Another thread
 * blocks in awaitCompletion until run marks the worker done or records a failure.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SendWorker implements Runnable {

	Socket socket;
	private InputStream input;
	private OutputStream output;
	private long totalBytes;
	private byte[] buffer;
	private boolean done;
	private Throwable error;

	public SendWorker(Socket socket, int ioBufferSize, long totalBytes) throws IOException {
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();

		this.totalBytes = totalBytes;
		this.buffer = new byte[ioBufferSize];
	}

	/**
	 * Loops on wait until done; a recorded error is rethrown unchecked to the waiting thread, and
	 * interruptions are ignored.
	 */
	public final synchronized void awaitCompletion() {
		try {
			while (!this.done) {
				if (this.error != null) {
					throw this.error;
				}

				try {
					wait();
				} catch (Throwable wait) {
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private synchronized void fail(Throwable ex) {
		this.error = ex;
		notifyAll();
	}

	private synchronized void markDone() {
		this.done = true;
		notifyAll();
	}

	@Override
	public final void run() {
		try {
			int bufferSize = buffer.length;
			ByteCodec.writeInt(this.buffer, 0, bufferSize);
			ByteCodec.writeLong(this.buffer, 4, this.totalBytes);
			this.output.write(this.buffer, 0, 12);

			long trackSent = 0;
			long trackTotal = this.totalBytes;
			// Sends the buffer repeatedly with the last write shortened: 100000 bytes with a
			// 65536-byte buffer go out as 65536 then 34464.
			while (trackTotal > 0) {
				int size = bufferSize;
				if (trackTotal < bufferSize) {
					size = (int)trackTotal;
				}

				this.output.write(this.buffer, 0, size);

				trackTotal -= size;
				trackSent += size;
			}

			this.output.flush();

			// A count from the receiver that differs from the bytes sent fails the worker.
			Utils.readFully(this.input, this.buffer, 0, 8);
			long received;
			if ((received = ByteCodec.readLong(this.buffer, 0)) != trackSent) {
				throw new IOException("Sent != received: " + trackSent + " != " + received);
			}

			markDone();
		} catch (Throwable ex) {
			fail(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
