package app.core;

/**
 * Settings of the parallel file transfer: the number of network channels, the size and number of
 * the data buffers, and how many chunks may wait for a channel.
 */
public final class Config {

	public final int getChannels() {
		return channels;
	}

	public final void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * Data is read and sent in chunks of this size: one buffer each.
	 */
	public final int getChunkSize() {
		return bufferSize;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	/**
	 * The number of buffers that may be in flight (sent, not yet acknowledged) at once.
	 */
	public final int getBufferCount() {
		return bufferCount;
	}

	public final int getQueueCapacity() {
		return queueCapacity;
	}

	private int channels = 4;
	private int bufferSize = 256 * 1024;
	private int bufferCount = 32;
	private int queueCapacity = 16;
}
