/*
 * Thread body that opens a stream from the connection and hands it to PacketProtocol.serve until
 * that ends by throwing. Once stop has marked the receiver and called onRetry on the connection,
 * the ending is reported to the error listener with null; otherwise the exception is printed and
 * passed on.
 */
package app.core;


public final class PacketReceiver implements Runnable {

	public PacketReceiver(ErrorListener2 listener, PacketConnection connection, XdmCollectors bufferPool, PacketListener listener2, PacketSink sink) {
		this.listener = listener;
		// listener2 is stored in the field sink and the sink argument in source, which serve
		// receives in that order.
		this.sink = listener2;
		this.source = sink;
		this.connection = connection;
		this.reader = new PacketProtocol(bufferPool);
	}
	
	@Override
	public final void run() {
		try {
			StreamHandler stream = connection.openStream();
			reader.serve(stream.input, stream.output, sink, source);
		} 
		catch (Throwable t) {
			if (isStopped()) {
				listener.onError(this, null);
				return;
			}
			t.printStackTrace();
			listener.onError(this, t);
		}
	}
	
	private synchronized boolean isStopped() {
		return stopped;
	}
	
	public final synchronized void stop() {
		stopped = true;
		try {
			connection.onRetry();
		}
		catch (Throwable t) { }
	}
	
	private ErrorListener2 listener;
	private PacketConnection connection;
	private PacketSink source;
	private PacketListener sink;
	private PacketProtocol reader;
	private boolean stopped;
}
