package app.core;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * Creates a StreamHandler by resolving the target's name, connecting through SocketConnector with
 * the target's version field, optional SSL and the value 120000L, and wrapping the connection in a
 * ManagedSocketStream.
 */
public final class PlainTransportFactory implements StreamHandlerFactory {
	
	public PlainTransportFactory(boolean ssl) {
		this.connector = new SocketConnector();
		this.ssl = ssl;
	}
	
	@Override
	public final StreamHandler create(NameKey target) {
		try {
			try {
				NetConnection connection = null;
				InetAddress address = InetAddress.getByName(target.name);
				NetConnection connection0;
				SSLContext context = null;
				// With ssl set, each create builds a new SSLContext from a default trust source.
				if (ssl) {
					DefaultTrustManagerSource trustSource = new DefaultTrustManagerSource(null);
					context = new SSLContextFactory(null, trustSource).createSSLContext();
				}
				connection0 = connector.connect(null, 0, address, target.version, ssl, context, 120000L);
				// -1 leaves that socket buffer size unchanged.
				if (sendBufferSize != -1) {
					connection0.setSendBufferSize(sendBufferSize);
				}
				if (receiveBufferSize != -1) {
					connection0.setReceiveBufferSize(receiveBufferSize);
				}
				connection = connection0;
				return new ManagedSocketStream(connection);
			} 
			catch (IOException ex) { throw ex; } 
			catch (Throwable t) { throw new IOException(t); }
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private SocketConnector connector;
	private boolean ssl;
	private int sendBufferSize = -1;
	private int receiveBufferSize = -1;
	
}
