package app.core;

import java.io.IOException;

/**
 * Client side of the parallel transfer to one server: a control connection that opens and releases
 * streams, and config.getChannels() data connections, each with a sender and a receiver thread.
 */
public final class ResourcePool extends PacketSession {

	public ResourcePool(StreamHandlerFactory factory, NameKey target, Config config, PacketSink sink) {
		super(config, sink);
		this.factory = factory;
		this.target = target;
		setConnection(new Channel());
		for (int i = 0; i < config.getChannels(); i++) {
			startThreads(new Channel());
		}
	}

	/**
	 * Opens a stream on the server; the request describes it (for a file server, the path). The
	 * result holds the stream id, for send.
	 */
	public final PacketBuffer allocate(PacketBuffer request) throws IOException {
		PacketBuffer handle = new PacketBuffer(8);
		handle.writeLong(nextId(request));
		handle.takePosition(0);
		return handle;
	}

	/**
	 * Sends the input to the stream and releases it. Returns the number of bytes sent.
	 */
	public final long send(PacketBuffer handle, SeekableInputStream in) throws IOException {
		return transfer(handle.readLong(), in);
	}

	/**
	 * One connection, opened on first use and again after a failure.
	 */
	private final class Channel extends PacketConnection {

		@Override
		protected final synchronized StreamHandler openStream() {
			if (stream == null) {
				stream = factory.create(target);
				sendBuffered(stream);
			}
			return stream;
		}

		@Override
		public final synchronized void onRetry() {
			if (stream != null) {
				try {
					stream.process();
				} catch (Throwable t) { }
				stream = null;
			}
		}

		private StreamHandler stream;
	}

	private final StreamHandlerFactory factory;
	private final NameKey target;
}
