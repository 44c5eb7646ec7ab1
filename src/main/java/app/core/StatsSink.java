package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Sink that keeps nothing: it counts the bytes of each stream and reports them, with the rate,
 * when the stream is released.
 */
public final class StatsSink implements PacketSink {

	@Override
	public final synchronized long nextId(PacketBuffer request) {
		long id = ++lastId;
		started.put(id, TimeUtil.policyTime());
		received.put(id, 0L);
		return id;
	}

	@Override
	public final synchronized void accept(long streamId, Chunk chunk) {
		received.merge(streamId, (long) chunk.length, Long::sum);
	}

	@Override
	public final void release(long streamId) {
		long bytes;
		long elapsed;
		synchronized (this) {
			Long start = started.remove(streamId);
			Long count = received.remove(streamId);
			if (start == null) {
				return;
			}
			bytes = count;
			elapsed = TimeUtil.policyTime() - start;
		}
		System.out.println("Received: " + bytes + " [" + DataSizes.formatBytes(bytes) + "] in "
				+ ElapsedTime.fromMillis(elapsed) + " at " + DataSizes.formatRate(bytes, elapsed / 1000.0));
	}

	private long lastId;
	private final Map<Long, Long> started = new HashMap<>();
	private final Map<Long, Long> received = new HashMap<>();
}
