/*
 * Opens TCP connections, optionally wrapped in TLS, either directly or through an HTTP proxy, and
 * wraps the socket in a SocketConnection. Both public connect methods funnel into connectInternal:
 * one passes an already resolved remote address, the other a host name plus proxy settings. For
 * TLS through a proxy, a CONNECT request opens a tunnel first and the TLS socket is layered over
 * it; the handshake runs under the connect timeout. The class keeps no state, so one shared
 * INSTANCE serves all callers.
 */
package app.core;

import arc.network.transport.TransportLayer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SocketConnector implements TransportLayer {

    public static final SocketConnector INSTANCE = new SocketConnector();

    @Override
    public final NetConnection connect(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort,
                                       boolean tls, SSLContext tlsConext, long connectTimeout)
            throws TransportLayer.ExConnect, IOException {
        // Passes no server name and a null proxy address, which keeps connectInternal off both
        // proxy paths.
        return connectInternal(localAddress, localPort, remoteAddress, null, remotePort, null, -1, null, null, tls, tlsConext,
                connectTimeout);
    }

    @Override
    public final NetConnection connect(InetAddress localAddress, int localPort, String server, int port,
                                       InetAddress proxyAddress, int proxyPort, String proxyUsername, String proxyPassword,
                                       boolean tls, SSLContext tlsConext, long connectTimeout)
            throws TransportLayer.ExConnect, IOException {
        return connectInternal(localAddress, localPort, null, server, port, proxyAddress, proxyPort, proxyUsername,
                proxyPassword, tls, tlsConext, connectTimeout);
    }

    // This uses the HTTP CONNECT method to make a TCP tunnel to the desired server.
    // HTTP CONNECT has the following format:
    //
    // CONNECT [server address]:[server port] HTTP/1.1
    // Proxy-Authorization: Basic base64([user name]:[password])
    // User-Agent: netclient
    //
    private NetConnection connectInternal(InetAddress localAddress,
                                          int localPort,
                                          InetAddress remoteAddress,
                                          String server,
                                          int port,
                                          InetAddress proxyAddress,
                                          int proxyPort,
                                          String proxyUsername,
                                          String proxyPassword,
                                          boolean tls,
                                          SSLContext tlsContext,
                                          long connectTimeout) throws ExConnect, IOException {

        // Proxy use is decided by the address alone; a proxy port given with a null address is
        // ignored.
        boolean useProxy = (proxyAddress != null);

        if (remoteAddress == null) {
            // A name lookup here runs before any socket exists, so the connect timeout does not
            // bound it.
            remoteAddress = InetAddress.getByName(server);
        }

        Socket socket;

        if (tls) {

            SSLSocketFactory socketFactory = tlsContext.getSocketFactory();

            SSLSocket sock;

            if (useProxy) {
                Socket connectSocket = new Socket();
                bindLocal(connectSocket, localAddress, localPort);
                // The tunnel socket connects to the proxy, not the target; a timeout of 0 waits
                // without limit.
                connectSocket.connect(new InetSocketAddress(proxyAddress, proxyPort), (int) connectTimeout);
                try {
                    BufferedPrintStream out = new BufferedPrintStream(connectSocket.getOutputStream());

                    String userPass = null;
                    if (proxyUsername != null && !proxyUsername.isEmpty()) {
                        if (proxyPassword == null) {
                            proxyPassword = "";
                        }
                        // A null password is sent as empty, so user u gives the credential u:
                        // encoded; an empty or null username sends no Proxy-Authorization header.
                        userPass = Base64.encode(proxyUsername + ":" + proxyPassword);
                    }

                    // For host h and port 443 this gives CONNECT h:443 HTTP/1.1, and the final
                    // empty line ends the request headers.
                    String connect = "CONNECT " + server + ":" + port + " HTTP/1.1\r\n";
                    if (userPass != null) {
                        connect += "Proxy-Authorization: Basic " + userPass + "\r\n";
                    }
                    connect += "User-Agent: netclient" + "\r\n";
                    connect += "\r\n";

                    out.printer.print(connect);
                    // The flush must come before reading the reply, otherwise the request can sit
                    // in the buffer while the read blocks.
                    out.printer.flush();

                    HttpLineReader in = new HttpLineReader(connectSocket.getInputStream());

                    // Any throwable in this block, from writing or from parsing the proxy's reply,
                    // closes the tunnel socket and is rethrown unchanged.
                    ProtocolVersion.parseResponse(in);

                } catch (Throwable thr) {
                    connectSocket.close();
                    throw thr;
                }

                // TLS is layered over the open tunnel using the target server's name and port;
                // autoClose true means closing the TLS socket also closes the tunnel.
                sock = (SSLSocket) socketFactory.createSocket(connectSocket, server, port, true);

            } else {
                // create TLS socket
                sock = (SSLSocket) socketFactory.createSocket();
                // bind the local socket
                bindLocal(sock, localAddress, localPort);
                // connect to remote server
                sock.connect(new InetSocketAddress(remoteAddress, port), (int) connectTimeout);
            }

            // run the handshake in an atomic period of time, making sure that we do not wait forever
            // for broken network or service
            int timeout = sock.getSoTimeout();
            // set handshake timeout
            sock.setSoTimeout((int) connectTimeout);
            // A handshake failure closes the socket, ignores any error from that close, and
            // rethrows the original throwable.
            try {
                // let the handshake begin
                sock.startHandshake();
            } catch (Throwable ex) {
                try {
                    sock.close();
                } catch (Throwable ignore) {
                }
                throw ex;
            }
            // set original timeout
            sock.setSoTimeout(timeout);

            // The socket's original read timeout is put back only when the handshake succeeds.
            socket = sock;

        } else {

            // Without TLS, a proxy address makes the socket connect to the proxy itself and no
            // CONNECT request is sent.
            socket = new Socket();

            InetSocketAddress addr;
            if (useProxy) {
                addr = new InetSocketAddress(proxyAddress, proxyPort);
            } else {
                addr = new InetSocketAddress(remoteAddress, port);
            }
            // bind the local socket
            try {
                bindLocal(socket, localAddress, localPort);
                socket.connect(addr, (int) connectTimeout);
            } catch (ConnectException e) {
                // Only ConnectException is wrapped as ExConnect, carrying the remote address and
                // port; timeouts and other IO errors propagate as they are.
                throw new ExConnect(remoteAddress, port, e);
            }
        }

        // Preferences (0, 1, 2) rank bandwidth highest, then latency, then connection time;
        // together with the options below they apply on both the TLS and plain paths.
        socket.setPerformancePreferences(0, 1, 2);
        socket.setReuseAddress(true);
        socket.setKeepAlive(true);
        // Disables Nagle's algorithm, so small writes are sent at once instead of being coalesced.
        socket.setTcpNoDelay(true);

        // The connection records the resolved remote address even when the socket actually reached
        // a proxy.
        return new SocketConnection(socket, remoteAddress);
    }


    /**
     * Binds only when a host or a non-zero port is given; otherwise connect picks the local
     * endpoint. A null host with port p binds the wildcard address on p.
     */
    private static void bindLocal(Socket sock, InetAddress host, int port) throws IOException {

        if (host != null || port != 0) {

            InetSocketAddress localaddr;

            if (host == null) {
                localaddr = new InetSocketAddress(port);

            } else {
                localaddr = new InetSocketAddress(host, port);
            }

            sock.bind(localaddr);
        }
    }
}
