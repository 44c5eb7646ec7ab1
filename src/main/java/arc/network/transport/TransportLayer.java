/*
 * Contract for opening a NetConnection to a host and port, either directly or through a proxy with
 * optional proxy credentials. Both forms take a local bind address and port, an address-resolution
 * flag, an SSLContext and a timeout. A failed connection is reported as ExConnect, and other I/O
 * failures as IOException.
 */
package arc.network.transport;

import app.core.NetConnection;
import arc.exception.NotReachableException;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

public interface TransportLayer {
    public abstract NetConnection connect(InetAddress inetAddress, int port,
                                          InetAddress clientInetAddress, int clientPort, boolean resolveAddresses, SSLContext sslContext, long timeout)
            throws ExConnect, IOException;

    public NetConnection connect(InetAddress address, int port,
                                 String proxyHost, int proxyPort, InetAddress clientAddress,
                                 int clientPort, String proxyUser, String proxyPassword,
                                 boolean resolveAddresses, SSLContext sslContext, long timeout)
            throws ExConnect, IOException;

    class ExConnect extends NotReachableException {

        /**
         * The message joins the target address, the port and the cause's message. The cause must
         * not be null, because its getMessage is called here.
         */
        public ExConnect(InetAddress address, int port, Throwable t) {
            super("Failed to connect to " + address + ", port " + port + ": "
                    + t.getMessage(), t);
        }
    }
}
