package app.core;

/**
 * length bytes of data, at offset in the stream streamId. total is the size of the buffer the
 * sender read them into. release() hands the buffer back once the chunk is done with.
 */
public final class Chunk {

	public final long streamId;
	public final long offset;
	public final int total;
	public final int length;
	public final byte[] data;

	private final XdmCollectors pool;
	private final ChunkSender sender;

	public Chunk(long streamId, long offset, int total, int length, byte[] data, XdmCollectors pool, ChunkSender sender) {
		this.streamId = streamId;
		this.offset = offset;
		this.total = total;
		this.length = length;
		this.data = data;
		this.pool = pool;
		this.sender = sender;
	}

	public final void release() {
		if (pool != null) {
			pool.a(data);
		}
		if (sender != null) {
			sender.onRelease(this);
		}
	}
}
