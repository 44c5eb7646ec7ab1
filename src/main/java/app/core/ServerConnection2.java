/*
 * Client session to a RemoteServer over one NetConnection at a time. The constructor fixes the
 * protocol mode and calls openConnection. openConnection walks the configured addresses, or
 * connects through a single given address, bumps counters on the server, applies buffer sizes and
 * installs the result through setConnection. sendRecords and receiveReply fetch the connection
 * through getConnection and turn I/O failures into ServerClient.ExRetry after setting
 * reconnectPending, so the next send reopens the link. The volatile discarded flag is set by
 * onConnectionStateChanged, and while it is true getConnection and setConnection throw.
 */
package app.core;

import arc.exception.AbortedException;
import arc.message.DimeRecord;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.ExIO;
import arc.network.transport.TransportLayer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;

public final class ServerConnection2 extends ServerSession2 {

    /**
     * Current transport, assigned only in setConnection and cleared only in releaseConnection, so
     * null means none is held.
     */
    private NetConnection connection;
    /**
     * Address of the held connection, recorded and cleared together with it.
     */
    private InetAddress remoteAddress;
    /**
     * Returned by getProtocolName; null until openConnection first reaches its end.
     */
    private String addressDescription;
    /**
     * Copied from the config's preferIpv6 flag; selects HttpTransport.sendRequest and readReply,
     * with their reconnect rules, over writeMessage and createReader.
     */
    private boolean legacyProtocol;
    /**
     * Fixed in the constructor and passed only to HttpTransport.sendRequest.
     */
    private int connectionMode;
    /**
     * When true, the next sendRecords reopens the connection before sending; openConnection clears
     * it.
     */
    private boolean reconnectPending;
    /**
     * Policy time of the last open or legacy send; -1 only until the constructor's openConnection
     * completes.
     */
    private long lastConnectTime;
    /**
     * Receives the peer chain through the SSL context built in openConnection, and is emptied
     * before each open.
     */
    private final CertificateHolder certificateHolder = new CertificateHolder();
    /**
     * Volatile because getConnection reads it without holding the lock.
     */
    private volatile boolean discarded;
    final RemoteServer server;

    private ServerConnection2(RemoteServer server, long timeOut) {
        super(server);
        this.server = server;

        reconnectPending = false;
        lastConnectTime = -1;
        addressDescription = null;

        // Compute the connection mode: 0 direct, 1 plain, 2 encrypted.

        legacyProtocol = RemoteServer.getConfig(server).preferIpv6;
        // Example: preferIpv6 true with encrypted true gives mode 2; preferIpv6 false gives 0
        // whatever encrypted says, so a nonzero mode implies legacyProtocol.
        int mode = 0;

        if (RemoteServer.getConfig(server).preferIpv6)
            mode = RemoteServer.getConfig(server).encrypted ? 2 : 1;

        connectionMode = mode;

        // Open the connection; disconnect on failure.

        try {
            // A timeOut of 0 makes openConnection use the configured timeout instead.
            openConnection(timeOut);

        } catch (Throwable th) {
            super.disconnect();
            throw th;
        }
    }

    @Override
    protected final synchronized String getProtocolName() {
        return addressDescription;
    }

    @Override
    protected final synchronized boolean usesSessionLocale() {
        // True exactly while a connection is held.
        if (connection == null)
            return false;

        return true;
    }

    @Override
    protected final synchronized void onConnectionStateChanged(boolean newState, boolean state) {
        // Any state change drops the held connection, and the second flag becomes discarded, which
        // blocks getConnection and setConnection for as long as it stays true.
        super.onConnectionStateChanged(newState, state);
        releaseConnection();
        discarded = state;
    }

    private synchronized void setConnection(NetConnection connection) {
        try {
            // Any held connection is released first, even when the discarded check below then
            // rejects the new one.
            releaseConnection();

            if (discarded) {
                // A discarded session keeps no connection.

                connection.flush();
                // sneakyThrow lets this checked Exception leave a method that has no throws
                // clause.
                throw new Exception("Connection has been discarded");
            }

            this.connection = connection;
            remoteAddress = connection.getAddress();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private synchronized void releaseConnection() {
        // Release the current connection, if any.

        if (connection != null) {
            // Balances the increment made in openConnection when this connection was opened.
            RemoteServer.getActiveCount(server).decrementAndGet();
            connection.flush();
            connection = null;
            remoteAddress = null;
        }
    }

    /**
     * Unsynchronized: reads the volatile flag and then the field, which can be null when nothing
     * is held; both callers check for null themselves.
     */
    private NetConnection getConnection() {
        try {
            if (discarded)
                throw new Exception("Connection has been discarded");

            return connection;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    protected final void sendRecords(DimeRecordList list, Packet source) throws DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException {
        NetConnection connection = getConnection();

        // With the legacy protocol, reconnect before sending several records
        // if the last connection is older than ten seconds.

        if (!reconnectPending && legacyProtocol && list.size() > 1 && TimeUtil.policyTime() - lastConnectTime > 10000)
            reconnectPending = true;

        // Example: legacy protocol, two records, last connect at 1000 and policy time 12000 gives
        // 11000 > 10000, so the connection is reopened here using the configured timeout.
        if (reconnectPending)
            connection = openConnection(0);
        else if (connection == null)
            throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(server));

        try {
            ConnectionSource condition = null;
            // Without a source packet, no readiness condition is passed to the transport.
            if (source != null)
                condition = new ConnectionSource(this, source);

            if (legacyProtocol) {
                boolean hasAddress = RemoteServer.getAddress(server) != null;
                String host = RemoteServer.getConfig(server).host;
                int port = RemoteServer.getConfig(server).port;

                // Once the server has a session id, it goes in the slot that otherwise carries the
                // configured proxy.
                String proxy = RemoteServer.getSessionId(server) == null ? RemoteServer.getConfig(server).proxy : RemoteServer.getSessionId(server);

                HttpTransport.sendRequest(host, port, connectionMode, hasAddress, RemoteServer.getUsername(server), RemoteServer.getPassword(server), proxy, connection, list, source, condition);
                // Only legacy sends refresh lastConnectTime, which feeds the ten-second check
                // above.
                lastConnectTime = TimeUtil.policyTime();
                return;
            }

            // Non-legacy sends write the records directly and leave lastConnectTime unchanged.
            HttpTransport.writeMessage(connection, list, condition);

        } catch (ExIO e) {
            reconnectPending = true;
            // Wrapped so the caller treats the I/O failure as retryable; reconnectPending makes
            // that retry use a fresh connection.
            throw new ServerClient.ExRetry(e);
        } catch (AbortedException e) {
            // An aborted request ends its transfer and leaves the connection half written.
            reconnectPending = true;
            if (source != null)
                source.cancel();
            // The abort is rethrown unchanged rather than as a retry.
            throw e;
        }
    }

    @Override
    protected final DimeIterator receiveReply(int soTimeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException {
        NetConnection connection = getConnection();

        // A missing connection is reported as retryable, as in sendRecords.
        if (connection == null)
            throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(server));

        // Applies the caller's read timeout; a SocketTimeoutException becomes ExReceiveTimeout
        // and, unlike ExIO, does not set reconnectPending.
        connection.setSoTimeout(soTimeout);

        try {
            // Non-legacy replies are returned as a reader without inspection, so they never
            // schedule a reconnect.
            if (!legacyProtocol)
                return HttpTransport.createReader(connection.getInputStream());

            try {
                DimeIterator reply = HttpTransport.readReply(connection.getInputStream());

                // In legacy mode, a last reply record schedules a reconnect before the next send.
                if (reply.isLast())
                    reconnectPending = true;

                return reply;

            } catch (ExIO th) {
                reconnectPending = true;
                throw new ServerClient.ExRetry(th);
            }

        } catch (SocketTimeoutException th) {
            throw new ServerClient.ExReceiveTimeout();
        }
    }

    @Override
    protected final boolean handlesProtocol(Cancellable task) {
        try {
            // Reads the field directly rather than through getConnection, so the discarded flag is
            // not consulted; the result is the task's cancellation state.
            if (connection == null)
                throw new IOException("Network connection not established.");

            // The value returned here is handed back to setSoTimeout in the finally block, so the
            // timeout of 0 lasts only for these stream calls.
            int restoreTimeout = connection.setSoTimeout(0);

            try {
                connection.getOutputStream();
                connection.getInputStream();
                return task.isCancelled();

            } finally {
                connection.setSoTimeout(restoreTimeout);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    protected final void onSessionCloned(ServerSession2 session, boolean b) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Runs only when the client is enabled; the cloned session loads services with false as
        // the last flag, whereas connectTo passes true.
        if (ServerClient.isEnabled())
            server.loadServices(session, null, false);
    }

    @Override
    public final void connectTo(ServerSession2 source) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if (ServerClient.isEnabled())
            server.loadServices(source, null, true);
    }

    private NetConnection openConnection(long period) {
        try {
            long timeout = period;

            // This timeout applies only to the first pass over addresses; the retry pass and the
            // given-address branch read the configured timeout directly.
            if (timeout == 0)
                timeout = RemoteServer.getConfig(server).timeout;

            // The old connection is released before any attempt, so it is gone even if this open
            // fails.
            releaseConnection();

            InetSocketAddress address = RemoteServer.getAddress(server);
            // Cleared before the new SSL context is built, so no chain from an earlier handshake
            // is left behind.
            certificateHolder.clearCertificates();

            SSLContext ssl = null;

            if (RemoteServer.getConfig(server).encrypted)
                ssl = RemoteServer.createSslContext(RemoteServer.getConfig(server).verifyPeer, certificateHolder, RemoteServer.getConfig(server).timeoutPolicy);

            NetConnection connection = null;

            // Without a given address, each configured address index is tried in order; otherwise
            // the else branch connects through the given address.
            if (address == null) {
                Throwable err = null;
                int count = 0;

                // Taken once per call: every failing index is blocked until this time, and the
                // retry pass uses it as its cutoff.
                long max = TimeUtil.policyTime();
                int length = RemoteServer.getConfig(server).getAddressCount();

                // Try the addresses that are not blocked, stopping at the first
                // one that connects.

                for (int i = 0; i < length; i++) {
                    try {
                        if (!RemoteServer.getConfig(server).isBlocked(i)) {
                            // count tracks the indexes tried in this pass; when it equals length,
                            // every index was tried and the retry pass is skipped.
                            count++;

                            InetSocketAddress yaddress = RemoteServer.getConfig(server).getSocketAddress(i);

                            // The getBytesIn counter rises once per attempt and getBytesOut once
                            // per success.
                            RemoteServer.getBytesIn(server).incrementAndGet();

                            long currentTime = TimeUtil.policyTime();
                            connection = RemoteServer.getTransport(server).connect(RemoteServer.getConfig(server).getBindAddress(), RemoteServer.getConfig(server).localPort, yaddress.getAddress(), yaddress.getPort(), RemoteServer.getConfig(server).encrypted, ssl, timeout);
                            long until = TimeUtil.policyTime();
                            err = null;

                            // Update metrics.

                            RemoteServer.getConfig(server).clearBlock(i);
                            RemoteServer.getBytesOut(server).incrementAndGet();
                            RemoteServer.getActiveCount(server).incrementAndGet();
                            // Adds the connect duration; for example, a start of 5000 and an end
                            // of 5120 add 120.
                            RemoteServer.getIoCounter(server).addAndGet(until - currentTime);

                            break;
                        }

                    } catch (Throwable error) {
                        // Only the first failure is kept in err and lastError; every failure still
                        // blocks its index.
                        if (err == null) {
                            err = error;
                            RemoteServer.getConfig(server).lastError = err;
                        }

                        RemoteServer.getConfig(server).setBlockedUntil(i, max);
                    }
                }

                // If some addresses were skipped, retry those whose block has run out.

                if (connection == null && count != length) {
                    // Example: three indexes with index 1 blocked; indexes 0 and 2 fail, count is
                    // 2, not 3, so this pass tries each index for which isBlockedUntil(i, max)
                    // holds. An empty list gives count 0, equal to length 0, so no retry pass
                    // runs.
                    for (int i = 0; i < length; i++) {
                        try {
                            if (RemoteServer.getConfig(server).isBlockedUntil(i, max)) {
                                InetSocketAddress yaddress = RemoteServer.getConfig(server).getSocketAddress(i);

                                RemoteServer.getBytesIn(server).incrementAndGet();

                                long currentTime = TimeUtil.policyTime();
                                // Uses the configured timeout, not the period argument.
                                connection = RemoteServer.getTransport(server).connect(RemoteServer.getConfig(server).getBindAddress(), RemoteServer.getConfig(server).localPort, yaddress.getAddress(), yaddress.getPort(), RemoteServer.getConfig(server).encrypted, ssl, RemoteServer.getConfig(server).timeout);
                                long yuntil = TimeUtil.policyTime();
                                err = null;

                                // Update metrics and exit if successful.

                                RemoteServer.getConfig(server).clearBlock(i);
                                RemoteServer.getBytesOut(server).incrementAndGet();
                                RemoteServer.getActiveCount(server).incrementAndGet();
                                RemoteServer.getIoCounter(server).addAndGet(yuntil - currentTime);

                                break;
                            }

                        } catch (Throwable error) {
                            // err may still hold the first pass's failure here, so lastError is
                            // set only if that pass recorded none.
                            if (err == null) {
                                err = error;
                                RemoteServer.getConfig(server).lastError = err;
                            }

                            RemoteServer.getConfig(server).setBlockedUntil(i, max);
                        }
                    }
                }

                if (connection == null) {
                    // The thrown cause is whatever lastError holds, which may come from an earlier
                    // call when no index was tried; with none, ExConnect gets a null cause.
                    if (connection == null)
                        err = RemoteServer.getConfig(server).lastError;

                    if (err != null)
                        throw new RemoteServer.ExConnect(RemoteServer.getConfig(server), err);

                    if (connection == null)
                        throw new RemoteServer.ExConnect(RemoteServer.getConfig(server), null);
                }

            } else {
                // Connect through the given address, passing the host, port
                // and credentials.

                RemoteServer.getBytesIn(server).incrementAndGet();
                long currentTime = TimeUtil.policyTime();

                try {
                    // Passes the configured host and port together with the given address and the
                    // server's credentials.
                    connection = RemoteServer.getTransport(server).connect(RemoteServer.getConfig(server).getBindAddress(), RemoteServer.getConfig(server).localPort, RemoteServer.getConfig(server).host, RemoteServer.getConfig(server).port, address.getAddress(), address.getPort(), RemoteServer.getUsername(server), RemoteServer.getPassword(server), RemoteServer.getConfig(server).encrypted, ssl, RemoteServer.getConfig(server).timeout);

                    long until = TimeUtil.policyTime();
                    RemoteServer.getBytesOut(server).incrementAndGet();
                    RemoteServer.getActiveCount(server).incrementAndGet();
                    RemoteServer.getIoCounter(server).addAndGet(until - currentTime);

                } catch (TransportLayer.ExConnect error) {
                    // Only the transport's ExConnect is rewrapped with its cause; other failures
                    // propagate as thrown.
                    throw new RemoteServer.ExConnect(RemoteServer.getConfig(server), error.getCause());
                }
            }

            // Set up buffers, if any.

            if (connection != null) {
                // Send and receive sizes are set on the connection, as in setSendBufferSize and
                // setReceiveBufferSize. Without a configured size, the
                // shared cache size or shared limit is used if non-null.
                boolean b1 = false;

                if (RemoteServer.getConfig(server).hasSendBufferSize()) {
                    b1 = true;
                    connection.setSendBufferSize(RemoteServer.getConfig(server).sendBufferSize);
                }

                boolean b2 = false;

                if (RemoteServer.getConfig(server).hasReceiveBufferSize()) {
                    b2 = true;
                    connection.setReceiveBufferSize(RemoteServer.getConfig(server).receiveBufferSize);
                }

                // Example: with no configured send size and a shared cache size of 65536, the send
                // buffer becomes 65536; if both are absent, the transport's size is left as it is.
                if (!b1) {
                    Integer size = server.config.hasSendBufferSize() ? Integer.valueOf(server.config.sendBufferSize) : null;

                    if (size == null)
                        size = RemoteServer.getSharedCacheSize();
                    if (size != null)
                        connection.setSendBufferSize(size);
                }

                // Same fallback for the receive side, using getSharedLimit.
                if (!b2) {
                    Integer size = server.config.hasReceiveBufferSize() ? Integer.valueOf(server.config.receiveBufferSize) : null;

                    if (size == null)
                        size = RemoteServer.getSharedLimit();
                    if (size != null)
                        connection.setReceiveBufferSize(size);
                }
            }

            addressDescription = remoteAddress == null ? RemoteServer.getConfig(server).host : remoteAddress.toString();

            // Update references.

            reconnectPending = false;
            // Set before setConnection, so these are already updated if setConnection rejects a
            // discarded session.
            lastConnectTime = TimeUtil.policyTime();

            // setConnection also records remoteAddress from the new connection.
            setConnection(connection);

            return connection;
        } catch (Throwable th) {
            // Rethrows any failure, checked or not, without a throws clause.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final int setSendBufferSize(int bytes) throws SocketException {
        // Requires a held connection; returns what the connection's setter returns.
        return connection.setSendBufferSize(bytes);
    }

    @Override
    public final int setReceiveBufferSize(int bytes) throws SocketException {
        // Same precondition as setSendBufferSize.
        return connection.setReceiveBufferSize(bytes);
    }

    @Override
    public final int getSendBufferSize() {
        // -1 without a connection, otherwise the connection's send buffer size.
        if (connection == null)
            return -1;

        return connection.getSendBufferSize();
    }

    @Override
    public final int getReceiveBufferSize() {
        // -1 without a connection, otherwise the connection's receive buffer size.
        if (connection == null)
            return -1;

        return connection.getReceiveBufferSize();
    }

    @Override
    protected final boolean isOverlaidProtocol() {
        // Always false for this session type.
        return false;
    }

    public ServerConnection2(RemoteServer server, long timeOut, byte b) {
        // Public constructor; delegates to the private one with the same server and timeout.
        this(server, timeOut);
    }

    /**
     * Because T is erased, the cast performs no check, so any Throwable leaves as if unchecked;
     * the RuntimeException return type lets callers write throw sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
