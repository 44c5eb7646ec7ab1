/*
 * A session that forwards transport work to a delegate session and goes back to its
 * ClientConnectionPool instead of closing for real. I/O, protocol and buffer calls go to the
 * delegate. Once the delegate is cleared, getDelegate throws and so does every call made through
 * it. onConnectionStateChanged drives the life cycle: a non-closing change hands the session back
 * to the pool, and a closing one is passed on to the delegate; when the close is permanent, the
 * delegate is also dropped for good.
 */
package app.core;

import arc.message.DimeRecord;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.SocketException;

public final class PooledClient extends ServerSession2 {

    private ClientConnectionPool pool;
    /**
     * volatile so a clear made under the lock is seen by threads that read the field without it;
     * null means the session has been discarded.
     */
    private volatile ServerSession2 delegate;

    public PooledClient(ClientConnectionPool clientconnectionpool, ServerSession2 ds) {
        super(clientconnectionpool.client);
        this.pool = clientconnectionpool;
        this.delegate = ds;
    }

    /**
     * Throws "Connection has been discarded" once the delegate is null. The checked Exception goes
     * through rethrow, which throws it unchecked, so callers can receive a plain Exception even
     * though no throws clause declares it.
     */
    public final ServerSession2 getDelegate() {
        try {
            ServerSession2 d = this.delegate;
            if (d == null) {
                String string = "Connection has been discarded";
                throw new Exception(string);
            }
            return d;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    protected final DimeIterator receiveReply(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException {
        ServerSession2 delegate = this.getDelegate();
        return delegate.receiveReply(timeout);
    }

    @Override
    protected final void sendRecords(DimeRecordList dimeRecordList, Packet packet) throws DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException {
        ServerSession2 delegate = this.getDelegate();
        delegate.sendRecords(dimeRecordList, packet);
    }

    @Override
    protected final boolean handlesProtocol(Cancellable protocol) {
        ServerSession2 delegate = this.getDelegate();
        return delegate.handlesProtocol(protocol);
    }

    @Override
    protected final void onSessionCloned(ServerSession2 serversession, boolean linked) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        ServerSession2 delegate = this.getDelegate();
        // The delegate is given this wrapper rather than the serversession argument that was
        // passed in.
        delegate.onSessionCloned(this, linked);
    }

    @Override
    public final void onSessionReleased(ServerSession2 serversession) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Reads the field directly rather than through getDelegate, as the buffer and protocol
        // getters below also do.
        ServerSession2 sds = this.delegate;
        sds.onSessionReleased(this);
    }

    private synchronized void clearDelegate() {
        this.delegate = null;
    }

    @Override
    protected final void onConnectionStateChanged(boolean closing, boolean permanent) {
        // The superclass updates its own state first, whatever the flags are.
        super.onConnectionStateChanged(closing, permanent);
        if (closing) {
            ServerSession2 delegate = this.delegate;
            if (delegate != null) {
                ServerSession2 sds = this.delegate;
                // Always passes closing as true and passes permanent on unchanged. A non-permanent
                // close keeps the delegate, so the wrapper still works afterwards.
                sds.onConnectionStateChanged(true, permanent);
            }
            if (permanent) {
                // Clearing under the lock makes later getDelegate calls throw the discard message.
                this.clearDelegate();
                return;
            }
        } else {
            ServerSession2 delegate0 = this.delegate;
            // Only a live delegate whose usesSessionLocale() is true leads to a release; release
            // then checks usesSessionLocale() on this wrapper itself.
            if (delegate0 != null && delegate0.usesSessionLocale()) {
                ClientConnectionPool clientconnectionpool = this.pool;
                clientconnectionpool.release(this);
            }
        }
    }

    @Override
    public final int setSendBufferSize(int size) throws SocketException {
        return delegate.setSendBufferSize(size);
    }

    @Override
    public final int setReceiveBufferSize(int size) throws SocketException {
        return delegate.setReceiveBufferSize(size);
    }

    @Override
    public final int getSendBufferSize() {
        return delegate.getSendBufferSize();
    }

    @Override
    public final int getReceiveBufferSize() {
        return delegate.getReceiveBufferSize();
    }

    @Override
    public final String getProtocolName() {
        return delegate.getProtocolName();
    }

    @Override
    protected final boolean isOverlaidProtocol() {
        return delegate.isOverlaidProtocol();
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked. T is inferred as RuntimeException at call
        // sites, so the original throwable escapes unchanged, and the return type lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }
}
