package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;


/**
 * Runs a chunked transfer over pooled connections. transfer cuts a stream into chunks through
 * ChunkSender, onData puts each into the shared queue, and PacketSender threads from startThreads
 * drain it. PacketReceiver threads deliver incoming chunks to accept, which forwards them to the
 * sink. The control requests nextId and release go through exchangeControl on the connection
 * stored by setConnection, which must be set first. close shuts each sender's queue and stops the
 * receivers, and threads report back through onError, which drops them and wakes waiters.
 */
public class PacketSession implements ErrorListener2, PacketSink, PacketListener {
	
	public PacketSession(Config config, PacketSink sink) {
		this.config = config;
		this.sink = sink;
		this.senders = new LinkedList<>();
		this.receivers = new LinkedList<>();
		// The queue and the buffer pool are shared by every sender and receiver started later.
		this.queue = new ChunkQueue(config.getQueueCapacity());
		this.bufferPool = new XdmCollectors(config.getBufferSize(), config.getBufferCount());
	}
	
	public final synchronized int getSenderCount() {
		return senders.size();
	}
	
	protected final synchronized void setConnection(PacketConnection connection) {
		if (closed) {
			return;
		}
		this.connection = connection;
	}
	
	/**
	 * Each connection gets one sender and one receiver thread. The connection serves as both the
	 * receiver's stream source and its ack listener, and this session as its data sink. Nothing
	 * starts after close.
	 */
	protected final synchronized void startThreads(PacketConnection connection) {
		if (closed) {
			return;
		}
		PacketSender sender = new PacketSender(this, queue, connection);
		senders.add(sender);
		Thread t = new Thread(sender, "Network packet transmitter: sender");
		t.start();
		PacketReceiver receiver = new PacketReceiver(this, connection, bufferPool, connection, this);
		receivers.add(receiver);
		t = new Thread(receiver, "Network packet transmitter: receiver");
		t.start();
	}
	
	public final long transfer(long sessionId, SeekableInputStream in) throws IOException {
		return transferData(sessionId, in, config.getChunkSize());
	}
	
	/**
	 * Each read fills a pooled buffer that is submitted as a chunk at the running offset; reads of
	 * 8192 then 100 bytes give chunks at 0 and 8192. Empty input returns 0 without waiting;
	 * otherwise the result is what awaitDrain reports. The id is released on both paths.
	 */
	private long transferData(long id, SeekableInputStream in, int chunkSize) throws IOException {
		long offset = 0;
		ChunkSender chunker = new ChunkSender(this, bufferPool);
		while (true) {
			byte[] buffer = bufferPool.a();
			int size = Utils.readAvailable(in, buffer, 0, buffer.length);
			if (size == -1) {
				// The last buffer holds no data, so it goes straight back to the pool.
				bufferPool.a(buffer);
				if (offset == 0) {
					release(id);
					return offset;
				}

				offset = chunker.awaitDrain();
				release(id);
				return offset;
			}
			chunker.submit(id, offset, chunkSize, size, buffer);
			offset += size;
		}
	}

	@Override
	public synchronized void onError(PacketSender source, Throwable t) {
		senders.remove((Object) source);
		notifyAll();
	}
	
	protected final synchronized boolean isClosed() {
		return closed;
	}
	
	@Override
	public final synchronized void onError(PacketReceiver source, Throwable t) {
		receivers.remove((Object) source);
		notifyAll();
	}

	@Override
	public final void onAck(long id, long offset) { }

	@Override
	public final void onData(Chunk chunk) {
		queue.put(chunk);
	}

	@Override
	public final void accept(long id, Chunk chunk) { 
		sink.accept(id, chunk);
	}
	
	/**
	 * Sends a request frame (type 1, cmd, 4-byte length, payload) and reads a reply of type 2
	 * echoing cmd, or cmd 3 whose payload is an error message. A zero-length reply gives null, and
	 * the reply reuses writeBuffer when one was passed. Failures other than a reported error call
	 * onRetry and are retried up to 10 times, 100 ms apart, before null is returned.
	 */
	private PacketBuffer exchangeControl(byte cmd, PacketBuffer writeBuffer) throws IOException {
		boolean error = false;
		int attempts = 10;
		while (attempts > 0) {
			try {
				StreamHandler stream = connection.openStream();
				InputStream input = stream.input;
				OutputStream output = stream.output;
				ByteCodec.writeByte(headerBuf, 0, (byte) 1);
				ByteCodec.writeByte(headerBuf, 1, cmd);
				if (writeBuffer == null) {
					ByteCodec.writeInt(headerBuf, 2, 0L);
				}
				else {
					ByteCodec.writeInt(headerBuf, 2, writeBuffer.position);
				}
				output.write(headerBuf, 0, 6);
				if (writeBuffer != null) {
					output.write(writeBuffer.buffer, 0, writeBuffer.position);
				}
				output.flush();
				Utils.readFully(input, headerBuf, 0, 6);
				byte respType = ByteCodec.readByte(headerBuf, 0);
				if (respType != 2) {
					throw new IOException("Unexpected data in control stream");
				}
				byte respCmd = ByteCodec.readByte(headerBuf, 1);
				if (respCmd != cmd && respCmd != 3) {
					throw new IOException("Unexpected data in control stream");
				}
				int cb = ByteCodec.readInt(headerBuf, 2);
				if (cb == 0) {
					return null;
				}
				if (writeBuffer == null) {
					writeBuffer = new PacketBuffer(cb);
				}
				else {
					writeBuffer.ensureCapacity(cb);
					writeBuffer.takePosition(0);
				}
				Utils.readFully(input, writeBuffer.buffer, 0, cb);
				
				if (respCmd == 3) {
					// Marks the reported error, so the catch rethrows it instead of retrying.
					error = true;
					String msg = writeBuffer.readString();
					throw new IOException(msg);
				}
				return writeBuffer;
			}
			catch (Throwable t) { 
				if (error) {
					throw t;
				}
				try {
					connection.onRetry();
				} catch (Throwable tt) { }
				--attempts;
				if (attempts > 0) {
					try {
						Thread.sleep(100);
					} catch (Throwable tt) { }
				}
			}
		}
		return null;
	}
	
	@Override
	public final synchronized long nextId(PacketBuffer inAndOut) throws IOException {
		// Command 1; a null reply, including one after all retries failed, becomes an IOException.
		PacketBuffer retBuf = exchangeControl((byte) 1, inAndOut);
		if (retBuf == null) {
			throw new IOException("Expected stream ID to be returned");
		}
		return retBuf.readLong();
	}

	@Override
	public final synchronized void release(long streamId) throws IOException {
		// The id is written into a buffer over trailerBuf and sent as command 2; the reply is
		// ignored.
		PacketBuffer buf = new PacketBuffer(trailerBuf);
		buf.writeLong(streamId);
		exchangeControl((byte) 2, buf);
	}

	public final synchronized void close() {
		// Later setConnection and startThreads calls become no-ops.
		closed = true;
		for (PacketSender sender : senders) {
			sender.queue.close();
		}
		for (PacketReceiver receiver : receivers) {
			receiver.stop();
		}
	}
	
	private Config config;
	private PacketSink sink;
	private ChunkQueue queue;
	private PacketConnection connection;
	private LinkedList<PacketSender> senders;
	private LinkedList<PacketReceiver> receivers;
	private XdmCollectors bufferPool;
	private byte[] trailerBuf = new byte[64];
	private byte[] headerBuf = new byte[64];
	private boolean closed;
}
