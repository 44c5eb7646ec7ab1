package app.core;

import java.io.IOException;

/**
 * Receives the streams of a transfer: nextId opens one (the buffer holds what the sender wrote to
 * describe it, or is null), accept takes its chunks, release closes it.
 */
public interface PacketSink {

	long nextId(PacketBuffer request) throws IOException;

	void accept(long streamId, Chunk chunk);

	void release(long streamId) throws IOException;
}
