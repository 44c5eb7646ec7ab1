/*
 * Exposes a NetConnection's streams as a StreamHandler; process flushes the connection once and
 * then drops it, so later calls do nothing.
 */
package app.core;

import java.io.IOException;

final class ManagedSocketStream extends StreamHandler {

	public ManagedSocketStream(NetConnection connection) {
		super(connection.getInputStream(), connection.getOutputStream());
		this.connection = connection;
	}
	
	@Override
	public final void process() {
		try {
			if (connection == null) {
				return;
			}
			try {
				// A flush failure is wrapped as IOException and rethrown unchecked; the connection
				// stays set, so a later process tries the flush again.
				connection.flush();
			}
			catch (Throwable t) { throw new IOException(t); }
			connection = null;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private NetConnection connection;
}
