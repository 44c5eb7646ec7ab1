package app.core;

import java.io.IOException;

/**
 * Told of chunks to send and of the acknowledgements of chunks that the peer has stored.
 */
public interface PacketListener {

	void onData(Chunk chunk) throws IOException;

	void onAck(long streamId, long offset);
}
