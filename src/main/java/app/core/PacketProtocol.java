package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the packets of one connection until it ends. Type 1 is a control request (cmd 1 opens a
 * stream, cmd 2 releases one) answered with type 2, or with cmd 3 and the error message. Type 3 is
 * a chunk of data (header as PacketConnection writes it), handed to the sink and acknowledged with
 * type 4: streamId and offset. Acknowledgements go to the listener.
 */
public final class PacketProtocol {

	public PacketProtocol(XdmCollectors bufferPool) {
		this.bufferPool = bufferPool;
	}

	public final void serve(InputStream in, OutputStream out, PacketListener listener, PacketSink sink) throws IOException {
		while (true) {
			int type = in.read();
			switch (type) {
			case -1:
				return;
			case 1:
				Utils.readFully(in, header, 0, 5);
				byte cmd = ByteCodec.readByte(header, 0);
				byte[] payload = readPayload(in, ByteCodec.readInt(header, 1));
				control(cmd, payload.length == 0 ? null : new PacketBuffer(payload), out, sink);
				break;
			case 3:
				Utils.readFully(in, header, 0, 24);
				long streamId = ByteCodec.readLong(header, 0);
				long offset = ByteCodec.readLong(header, 8);
				int total = ByteCodec.readInt(header, 16);
				int length = ByteCodec.readInt(header, 20);
				boolean pooled = length >= 0 && length <= bufferPool.size();
				byte[] data = pooled ? bufferPool.a() : readPayload(in, length);
				Chunk chunk = new Chunk(streamId, offset, total, length, data, bufferPool, null);
				try {
					if (pooled) {
						Utils.readFully(in, data, 0, length);
					}
					sink.accept(streamId, chunk);
				} finally {
					chunk.release();
				}
				ByteCodec.writeByte(header, 0, (byte) 4);
				ByteCodec.writeLong(header, 1, streamId);
				ByteCodec.writeLong(header, 9, offset);
				out.write(header, 0, 17);
				out.flush();
				break;
			case 4:
				Utils.readFully(in, header, 0, 16);
				listener.onAck(ByteCodec.readLong(header, 0), ByteCodec.readLong(header, 8));
				break;
			default:
				throw new IOException("Unexpected packet type: " + type);
			}
		}
	}

	/**
	 * Reads a payload of the length the peer declared. Its bytes are taken as they arrive, so no
	 * more is allocated than the peer sends; a negative length is refused.
	 */
	private static byte[] readPayload(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid packet length: " + length);
		}
		byte[] payload = in.readNBytes(length);
		if (payload.length < length) {
			throw new EOFException();
		}
		return payload;
	}

	private void control(byte cmd, PacketBuffer request, OutputStream out, PacketSink sink) throws IOException {
		PacketBuffer reply = new PacketBuffer(64);
		try {
			if (cmd == 1) {
				reply.writeLong(sink.nextId(request));
			} else if (cmd == 2) {
				if (request == null) {
					throw new EOFException("Missing stream id");
				}
				sink.release(request.readLong());
			} else {
				throw new IOException("Unknown control command: " + cmd);
			}
		} catch (Throwable t) {
			cmd = 3;
			reply.takePosition(0);
			reply.writeString(String.valueOf(t.getMessage()));
		}
		ByteCodec.writeByte(header, 0, (byte) 2);
		ByteCodec.writeByte(header, 1, cmd);
		ByteCodec.writeInt(header, 2, reply.position);
		out.write(header, 0, 6);
		out.write(reply.buffer, 0, reply.position);
		out.flush();
	}

	private final XdmCollectors bufferPool;
	private final byte[] header = new byte[32];
}
