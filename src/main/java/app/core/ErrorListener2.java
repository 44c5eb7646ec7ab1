package app.core;

/**
 * Callbacks through which sender and receiver threads report that they ended, with the exception
 * or null.
 */
public interface ErrorListener2 {
	void onError(PacketReceiver source, Throwable t);
	void onError(PacketSender source, Throwable t);
}
