/*
 * Reads a sequence of records from one input stream, each starting with a 16-byte header: a
 * version byte that must be 1, a flags byte, a long entity size, an int that becomes the remaining
 * count, and a short content-type length, followed by the UTF-8 content type. next wraps the body
 * in a ContentStream, sized or chunked, and close drains the current and every following body so
 * the input ends past the last record.
 */
package app.core;

import arc.message.DimeRecord.ExInvalidDIMEFormat;
import arc.network.ExEOS;
import arc.utils.CommandLineArguments;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TransferStreamReader implements DimeIterator {

	private InputStream input;
	private int remaining;
	private List records;
	private boolean cancelled = false;
	private byte[] header;
	private ContentStream current;
	private Packet context;

	public static void registerCommand(CommandLineArguments arguments) {
		arguments.printUsage("file.transfer.client", System.out);
	}

	public TransferStreamReader(InputStream stream) {
		this.input = new StreamWrapper(stream);
		this.remaining = -1;
		this.records = null;
		this.header = new byte[16];
		this.current = null;
		this.context = null;
	}

	@Override
	public boolean hasNext() {
		// -1 means no header has been read yet, so a first record is assumed; after that, a header
		// carrying 0 makes hasNext false and next return null.
		if (this.remaining == -1) {
			return true;
		} else if (this.remaining > 0) {
			return true;
		}

		return false;
	}

	@Override
	public ContentStream next() {
		try {
			if (!hasNext()) {
				return null;
			}

			// read the dime header
			readFully(this.header, 16);

			byte version = ByteCodec.readByte(this.header, 0);
			if (version != 1) {
				throw new Exception("Unsupported network protocol version (" + version + ") received from server.");
			}

			byte parameters = ByteCodec.readByte(this.header, 1);
			long entitySize = ByteCodec.readLong(this.header, 2);
			this.remaining = ByteCodec.readInt(this.header, 10);

			String contentType;
			short contentTypeLength = ByteCodec.readShort(this.header, 14);
			if (contentTypeLength == 0) {
				contentType = "content/unknown";
			} else {
				byte[] buffer;
				// A content type of up to 16 bytes reuses the header array; a length of 24
				// allocates a 24-byte buffer.
				if (contentTypeLength <= this.header.length) {
					buffer = this.header;
				} else {
					buffer = new byte[contentTypeLength];
				}

				readFully(buffer, contentTypeLength);

				contentType = new String(buffer, 0, contentTypeLength, "UTF-8");
			}

			SeekableInputStream input;
			// An entity size of -1 means the body is read as a chunked stream wrapped for
			// counting; any other size bounds the body to that many bytes.
			if (entitySize == -1) {
				input = new CountingInputStream(new ChunkedInputStream2(this.input));
			} else {
				input = new SizedInputStream(this.input, entitySize);
			}

			int type = 1;
			// Flag bit 0 selects type 3 instead of 1.
			if ((parameters & 1) == 1) {
				type = 3;
			}
			
			this.current = new ContentStream(1, contentType, input, type);
			return this.current;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream before count bytes
	 * throws ExEOS.
	 */
	private void readFully(byte[] buffer, int count) throws IOException {
		int offset = 0;
		while (offset < count) {
			int bytesRead = this.input.read(buffer, offset, count - offset);
			if (bytesRead == -1) {
				throw new ExEOS();
			}

			offset += bytesRead;
		}
	}

	@Override
	public int size() {
		return this.remaining;
	}

	/**
	 * The argument is ignored: any call sets the flag that isLast reports.
	 */
	@Override
	public void setLast(boolean afterLast) {
		this.cancelled = true;
	}

	@Override
	public boolean isLast() {
		return this.cancelled;
	}

	@Override
	public void close() throws ExInvalidDIMEFormat, IOException {
		if (this.current != null) {
			this.current.drain();
		}
		
		ContentStream stream;
		while ((stream = next()) != null) {
			stream.drain();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
