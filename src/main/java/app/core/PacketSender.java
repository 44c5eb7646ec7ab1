package app.core;

/**
 * Thread body that takes chunks from the queue and passes each to the connection's onData until
 * take returns null or a send fails. A failure is reported with its exception, and every exit then
 * reports null.
 */
public final class PacketSender implements Runnable {

	public PacketSender(ErrorListener2 listener, ChunkQueue queue, PacketConnection connection) {
		this.listener = listener;
		this.queue = queue;
		this.connection = connection;
	}
	
	@Override
	public final void run() {
		Chunk chunk = queue.take();
		while (chunk != null) {
			try {
				connection.onData(chunk);
				chunk = queue.take();
			} 
			catch (Throwable t) {
				t.printStackTrace();
				listener.onError(this, t);
				break;
			}
		}
		listener.onError(this, null); 
	}
	
	private ErrorListener2 listener;
	ChunkQueue queue;
	private PacketConnection connection;
		
}
