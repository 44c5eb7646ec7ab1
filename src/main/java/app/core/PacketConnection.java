/*
 * Writes data chunks as framed packets to a stream obtained from openStream, and keeps each chunk
 * in a pending queue until onAck with the matching stream id and offset releases it. sendBuffered
 * rewrites everything still pending onto a given stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class PacketConnection implements PacketListener {
		
	@Override
	public final void onData(Chunk chunk) throws IOException {
		// Up to 10 tries; the pause between tries grows as 200, 300 … 1000 ms, and the last
		// IOException is rethrown.
		int backOff = 100;
		int attempts = 10;
		while (attempts > 0) {
			try {
				StreamHandler port = openStream();
				// The chunk is queued before writing so that an ack arriving mid-write finds it;
				// it is removed again if the write fails, so a retry does not add it twice.
				pendingPackets.add(chunk);
				try {
					writePacket(port, chunk);
				}
				catch (Throwable t) {
					pendingPackets.remove(chunk);
					throw t;
				}
				return;
			}
			catch (IOException ex) {
				
				onRetry();
				--attempts;
				
				if (attempts == 0) {
					throw ex;
				}
				backOff += 100;
				try {
					Thread.sleep(backOff);
				} 
				catch (Throwable t) { }
			} 
		}
	}
	
	@Override
	public final void onAck(long sessionId, long offset) {
		boolean found = false;
		Iterator<Chunk> iter = pendingPackets.iterator();
		while (iter.hasNext()) {
			Chunk pendingPacket = iter.next();
			// Only the first matching chunk is released; an ack for no pending chunk is merely
			// logged.
			if (pendingPacket.streamId == sessionId && pendingPacket.offset == offset) {
				pendingPacket.release();
				iter.remove();
				found = true;
				break;
			}
		}
		if (!found) {
			System.out.println("Could not find packet " + sessionId + ", offset=" + offset);
		}
	}
	
	public void onRetry() { }

	protected abstract StreamHandler openStream();

	protected final void sendBuffered(StreamHandler stream) {
		resendPending(stream);
	}

	private boolean resendPending(StreamHandler stream) {
		if (pendingPackets.size() == 0) {
			return true;
		}
		// The finally clause overrides both returns: the result is true when nothing is pending or
		// every chunk was written, and false when a write fails, which leaves the remaining chunks
		// unwritten.
		boolean ok = false;
		try {
			for (Chunk pendingPacket : pendingPackets) {
				writePacket(stream, pendingPacket);
			}
			ok = true;
			return false;
		} catch (Throwable t) { }
		finally { return ok; }
	}
	
	/**
	 * A 25-byte header (type 3, stream id at 1, offset at 9, total at 17, length at 21) followed
	 * by length payload bytes, built in the shared buffer field.
	 */
	private void writePacket(StreamHandler stream, Chunk packet) throws IOException {
		OutputStream out = stream.output;
		ByteCodec.writeByte(buffer, 0, (byte) 3);
		ByteCodec.writeLong(buffer, 1, packet.streamId);
		ByteCodec.writeLong(buffer, 9, packet.offset);
		ByteCodec.writeInt(buffer, 17, packet.total);
		ByteCodec.writeInt(buffer, 21, packet.length);
		out.write(buffer, 0, 25);
		out.write(packet.data, 0, packet.length);
		out.flush();
	}

	private byte[] buffer;
	private ConcurrentLinkedQueue<Chunk> pendingPackets;
    
    public PacketConnection() {
        this.pendingPackets = new ConcurrentLinkedQueue<>();
        this.buffer = new byte[64];
    }

}
