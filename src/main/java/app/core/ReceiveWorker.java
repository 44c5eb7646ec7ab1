/*
 * Receiving side of the SendWorker transfer: reads a 12-byte header holding an int chunk size and
 * a long byte count, reads and discards that many bytes, then replies with the 8-byte total it
 * received. Errors are logged and the worker ends without replying.
 */
package app.core;

import java.io.InputStream;
import java.io.OutputStream;

public final class ReceiveWorker implements Runnable {

	private int id;
	private InputStream input;
	private OutputStream output;
	private byte[] buffer;

	public ReceiveWorker(int id, InputStream input, OutputStream output) {
		this.id = id;
		this.input = input;
		this.output = output;
		this.buffer = new byte[1000000];
	}

	@Override
	public final void run() {
		try {
			long total = 0;

			Utils.readFully(input, buffer, 0, 12);
			int bufferSize = ByteCodec.readInt(buffer, 0);
			long remaining = ByteCodec.readLong(buffer, 4);
			int chunkSize = buffer.length;
			// The header's size can only lower the 1,000,000-byte chunk: 65536 gives 65536-byte
			// reads, while 0 or 2,000,000 keeps 1,000,000.
			if ((bufferSize > 0) && (bufferSize < chunkSize)) {
				chunkSize = bufferSize;
			}

			while (remaining > 0) {
				int byteCount = chunkSize;
				if (remaining < byteCount) {
					byteCount = (int)remaining;
				}

				Utils.readFully(input, buffer, 0, byteCount);

				total += byteCount;
				remaining -= byteCount;
			}

			ByteCodec.writeLong(buffer, 0, total);
			output.write(buffer, 0, 8);
			output.flush();
		} catch (Throwable ex) {
			ErrorLog.logError(ex);
			return;
		}
	}
}
