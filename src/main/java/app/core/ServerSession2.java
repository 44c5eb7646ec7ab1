package app.core;

import arc.message.DimeRecord;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.utils.TypeCast;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session with a server: sends service calls and reads their replies over the connection that a
 * subclass keeps (see the request format at the top of stubs/StandInServer.java). A call is
 * one message: an XML request record, then one record per input; the reply is an XML record with
 * the result or the error, then one record per output.
 */
public abstract class ServerSession2 implements ServiceFactory {

    public ServerClient serverClient;

    /**
     * The token that authenticates calls in place of a session ("secure.identity", token, app).
     */
    public TextProvider authToken;

    public String sessionId;

    /**
     * Compress content inputs (over TCP/IP).
     */
    public boolean mtomEnabled;

    /**
     * Watches the bytes of each request sent.
     */
    public Packet transferMonitor;

    /**
     * The server said it no longer knows sessionId.
     */
    private volatile boolean expired = false;

    public ServerSession2(ServerClient serverClient) {
        this.serverClient = serverClient;
    }

    protected abstract void sendRecords(DimeRecordList records, Packet monitor) throws DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException;

    protected abstract DimeIterator receiveReply(int soTimeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException;

    protected abstract boolean handlesProtocol(Cancellable task);

    /**
     * Whether the session still has its connection (a pooled session may be reused).
     */
    protected boolean usesSessionLocale() {
        return true;
    }

    protected abstract String getProtocolName();

    protected abstract boolean isOverlaidProtocol();

    public abstract int setSendBufferSize(int bytes) throws SocketException;

    public abstract int setReceiveBufferSize(int bytes) throws SocketException;

    public abstract int getSendBufferSize();

    public abstract int getReceiveBufferSize();

    /**
     * Called with the copy that duplicate made.
     */
    protected void onSessionCloned(ServerSession2 session, boolean linked) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    }

    /**
     * Called once the session is logged on or resumed.
     */
    public void onSessionReleased(ServerSession2 session) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        connectTo(session);
    }

    public void connectTo(ServerSession2 source) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    }

    /**
     * closing: the connection is to be closed; permanent: the session is not used again.
     */
    protected void onConnectionStateChanged(boolean closing, boolean permanent) {
    }

    // ---- logon

    public final String logon(String domain, String user, String password) {
        StringXmlWriter w = new StringXmlWriter();
        w.writeElement("domain", null, domain);
        w.writeElement("user", null, user);
        w.writeElement("password", null, password);
        return startSession(callService("system.logon", w.toXmlString()));
    }

    /**
     * Logs on with a token (and its application, if given); returns the session id.
     */
    public final String callServiceQuietly(String app, String domain, String token) {
        StringXmlWriter w = new StringXmlWriter();
        w.writeElement("token", null, token);
        if (app != null) {
            w.writeElement("app", null, app);
        }
        return startSession(callService("system.logon", w.toXmlString()));
    }

    /**
     * Logs on with the token, the identity (key entry), or the domain, user and password, of the
     * credentials. An identity logs on over TLS: the connection presents its key and certificate
     * (the connection settings name it), and the server takes the certificate it trusts. The
     * listener would follow a multi-factor logon, which this protocol does not have.
     */
    public final void connect(String app, Credentials credentials, TransferListener listener) {
        if (credentials.token != null) {
            callServiceQuietly(app, credentials.domain, credentials.token);
        } else if (credentials.password == null && credentials.keyEntry != null) {
            StringXmlWriter w = new StringXmlWriter();
            w.writeElement("domain", null, credentials.domain);
            w.writeElement("certificate", null, "true");
            startSession(callService("system.logon", w.toXmlString()));
        } else {
            logon(credentials.domain, credentials.user, credentials.password);
        }
    }

    /**
     * Resumes a session known by its id. Whether the server still knows it shows at the next call.
     */
    public final void connectToServer(String sid) {
        if (sid == null || sid.length() == 0) {
            throw new ServerClient.ExSessionInvalid("No session id");
        }
        this.sessionId = sid;
        this.expired = false;
        released();
    }

    private String startSession(XmlElement result) {
        try {
            this.sessionId = result.selectValue("session");
        } catch (Throwable t) {
            throw Utils.raiseException(t);
        }
        if (this.sessionId == null) {
            throw new ServerClient.ExSessionInvalid("The server returned no session");
        }
        this.expired = false;
        released();
        return this.sessionId;
    }

    private void released() {
        try {
            onSessionReleased(this);
        } catch (Throwable t) {
            throw Utils.raiseException(t);
        }
    }

    /**
     * Fails with ExSessionInvalid once the server has said that it no longer knows the session.
     */
    public final void validate(ServerSession2 session) {
        if (session.expired) {
            throw new ServerClient.ExSessionInvalid("The session has expired");
        }
    }

    public final boolean isConnected() {
        return this.sessionId != null;
    }

    /**
     * Another session of the same server and identity, for a call of its own.
     */
    public final ServerSession2 duplicate(boolean linked) {
        ServerSession2 copy = this.serverClient.getDefaultHandle();
        copy.sessionId = this.sessionId;
        copy.authToken = this.authToken;
        copy.mtomEnabled = this.mtomEnabled;
        copy.transferMonitor = this.transferMonitor;
        try {
            onSessionCloned(copy, linked);
        } catch (Throwable t) {
            throw Utils.raiseException(t);
        }
        return copy;
    }

    /**
     * permanent: close the connection for good; otherwise the session may be used again (a pooled
     * one goes back to its pool).
     */
    public final void disconnect(boolean permanent) {
        onConnectionStateChanged(permanent, permanent);
    }

    public final void disconnect() {
        disconnect(true);
    }

    public final void disconnectQuietly() {
        try {
            disconnect(true);
        } catch (Throwable t) {
            // closing anyway
        }
    }

    // ---- service calls

    public final XmlElement callService(String service) {
        return call(null, service, null, null, null, null, null);
    }

    public final XmlElement callService(String service, String args) {
        return call(null, service, args, null, null, null, null);
    }

    public final XmlElement callService(String service, String args, NamedStream input) {
        return call(null, service, args, inputs(input), null, null, null);
    }

    public final XmlElement callService(String service, String args, NamedStream input, OutputSink output) {
        return call(null, service, args, inputs(input), output, null, null);
    }

    public final XmlElement callService(XmlDocDefnWriter route, String service, String args) {
        return call(route, service, args, null, null, null, null);
    }

    public final XmlElement callService(XmlDocDefnWriter route, String service, String args, NamedStream input, OutputSink output, TypeCast context) {
        return call(route, service, args, inputs(input), output, context, null);
    }

    /**
     * meta (the output's metadata) is not sent.
     */
    public final XmlElement callService(XmlDocDefnWriter route, String service, String args, List inputs, OutputSink output, XmlElement meta, TypeCast context, ConnectionListener listener) {
        return call(route, service, args, inputs, output, context, listener);
    }

    public final XmlElement callServiceWithInput(XmlDocDefnWriter route, String service, String args, NamedStream input, OutputSink output) {
        return call(route, service, args, inputs(input), output, null, null);
    }

    public final XmlElement callServiceWithOutput(String service, String args, NamedStream input, OutputSink output) {
        return call(null, service, args, inputs(input), output, null, null);
    }

    public final XmlElement execute(String service, String args) {
        return call(null, service, args, null, null, null, null);
    }

    /**
     * For service.execute: the wrapped service's own result (reply/response), if there is one.
     */
    public final XmlElement executeService(String service, String args, NamedStream input, OutputSink output) {
        XmlElement r = call(null, service, args, inputs(input), output, null, null);
        try {
            XmlElement inner = r.findOrCreateNode("reply/response", false);
            return inner == null ? r : inner;
        } catch (Throwable t) {
            throw Utils.raiseException(t);
        }
    }

    public final XmlElement submitService(XmlDocDefnWriter route, String service, String args, List inputs, OutputSink output, TypeCast context, ConnectionListener listener) {
        return call(route, service, args, inputs, output, context, listener);
    }

    @Override
    public final XmlElement createWithContent(XmlDocDefnWriter route, String service, String args, NamedStream input, OutputSink output, TypeCast context) {
        return call(route, service, args, inputs(input), output, context, null);
    }

    @Override
    public final XmlElement createWithList(XmlDocDefnWriter route, String service, String args, List inputs, OutputSink output, TypeCast context) {
        return call(route, service, args, inputs, output, context, null);
    }

    /**
     * server.ping sending size bytes.
     */
    public final XmlElement ping(long size) {
        return call(null, "server.ping", null, size > 0 ? inputs(new SizedRecord(size)) : null, null, null, null);
    }

    /**
     * server.ping returning size bytes, which are read and dropped.
     */
    public final XmlElement pingWithStream(long size) {
        StringXmlWriter w = new StringXmlWriter();
        w.writeElement("size", null, String.valueOf(size));
        return call(null, "server.ping", w.toXmlString(), null, new NullOutput(), null, null);
    }

    private static List inputs(NamedStream input) {
        return input == null ? null : Collections.singletonList(input);
    }

    /**
     * One service call: sent again on a new connection (at most ServerClient.retryAttempts times)
     * while the connection fails and the inputs can be re-opened. Returns the result element; an
     * error reply is thrown as ExServer or one of the typed exceptions.
     */
    private XmlElement call(XmlDocDefnWriter route, String service, String args, List inputs, OutputSink output, TypeCast context, ConnectionListener listener) {
        StatusListener status = context == null ? null : context.getContext();
        try {
            if (this.sessionId == null && this.authToken == null && !ServerClient.getUnauthenticatedServices().contains(service)) {
                // without a session there is nothing to log off
                if (service.equals("system.logoff")) {
                    return new XmlElement("result");
                }
                throw new ServerClient.ExSessionInvalid("Not logged on: " + service + " needs a session");
            }
            if (status != null) {
                status.onStart();
            }
            List tickets = null;
            if (inputs != null && !inputs.isEmpty() && this.serverClient.getServices() != null) {
                tickets = this.serverClient.listServices(this, inputs, listener);
            }
            for (int attempt = 0; ; attempt++) {
                try {
                    // one call at a time on the connection: worker threads share a session (import)
                    synchronized (this) {
                        sendRecords(request(route, service, args, tickets == null ? inputs : null, tickets, output), this.transferMonitor);
                        return readReply(service, output);
                    }
                } catch (ServerClient.ExRetry retry) {
                    if (attempt >= this.serverClient.retryAttempts || !reopen(tickets == null ? inputs : null)) {
                        throw retry.getCause();
                    }
                }
            }
        } catch (Throwable t) {
            throw Utils.raiseException(t);
        } finally {
            if (status != null) {
                status.onStop();
            }
        }
    }

    private static boolean reopen(List inputs) throws IOException {
        if (inputs != null) {
            for (Object input : inputs) {
                if (!((NamedStream) input).reopen()) {
                    return false;
                }
            }
        }
        return true;
    }

    private DimeRecordList request(XmlDocDefnWriter route, String service, String args, List inputs, List tickets, OutputSink output) throws IOException {
        StringXmlWriter w = new StringXmlWriter();
        w.writeStart("request", new String[] {"id", String.valueOf(ServerClient.nextRequestId()), "session", this.sessionId, "outputs", output == null ? null : String.valueOf(output.getConcurrency())}, true);
        w.writeElement("service", new String[] {"name", service}, null);
        if (this.authToken != null) {
            w.writeElement("identity", new String[] {"type", this.authToken.first(), "app", this.authToken.third()}, this.authToken.second());
        }
        if (args != null) {
            w.writeStart("args", null, true);
            w.writeRawText(args);
            w.endElement();
        }
        if (tickets != null) {
            for (Object t : tickets) {
                LongPair ticket = (LongPair) t;
                w.writeElement("input", new String[] {"ticket", String.valueOf(ticket.first), "csum", ticket.second == null ? null : String.valueOf(ticket.second)}, null);
            }
        }
        boolean compress = this.mtomEnabled && this.serverClient instanceof RemoteServer && !RemoteServer.getConfig((RemoteServer) this.serverClient).preferIpv6;
        DimeRecordList records = new DimeRecordList();
        List<ContentStream> content = new ArrayList<>();
        if (inputs != null) {
            for (Object i : inputs) {
                NamedStream ns = (NamedStream) i;
                String type = ns.getName() == null ? "content/unknown" : ns.getName();
                long size = ns.getSize();
                w.writeElement("input", new String[] {"type", type, "ext", ns.getSourceName(), "store", ns.description, "size", String.valueOf(size), "csum", ns.getModified() == null ? null : String.valueOf(ns.getModified())}, null);
                // content that a writer produces as it is sent (a StreamedRecord) is neither read nor compressed
                content.add(ns instanceof ContentWriter ? new GeneratedDimePacket(1, type, size, (ContentWriter) ns)
                        : compress ? new ContentStream(1, type, ns.stream, -1, 2) : new ContentStream(1, type, ns.stream, size, 1));
            }
        }
        if (route != null) {
            w.writeElement("route", new String[] {"kind", String.valueOf(route.getKind())}, route.getText());
        }
        ResultCallback handler = ServerClient.getHandler();
        if (handler != null) {
            handler.onResult(w);
        }
        w.endElement();
        records.add(new ContentStream(1, "text/xml", new StringInputStream(w.toXmlString())));
        for (ContentStream cs : content) {
            records.add(cs);
        }
        return records;
    }

    private XmlElement readReply(String service, OutputSink output) throws Throwable {
        DimeIterator reply = receiveReply(0);
        try {
            ContentStream first = reply.next();
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            SeekableInputStream in = first.getStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
                xml.write(buf, 0, n);
            }
            XmlElement doc = new XmlDoc().parse(new StringReader(xml.toString(StandardCharsets.UTF_8)));
            XmlElement error = doc.findOrCreateNode("error", false);
            if (error != null) {
                Exception e = failure(service, error);
                this.expired = e instanceof ServerClient.ExSessionInvalid && this.sessionId != null;
                throw e;
            }
            while (reply.hasNext()) {
                ContentStream out = reply.next();
                if (out == null) {
                    break;
                }
                if (output != null) {
                    output.copyTo(out.getStream(), out.name);
                }
                out.drain();
            }
            XmlElement result = doc.findOrCreateNode("result", false);
            return result == null ? new XmlElement("result") : result;
        } finally {
            reply.close();
        }
    }

    /**
     * The exception for an error reply; see the error codes at the top of stubs/StandInServer.java.
     */
    static Exception failure(String service, XmlElement error) throws Throwable {
        String code = error.selectValue("@code");
        String reason = error.selectValue("reason");
        if (code != null) {
            switch (code) {
                case "session-invalid":
                    return new ServerClient.ExSessionInvalid(reason);
                case "authentication-failure":
                    return new ServerClient.ExAuthenticationFailure(reason);
                case "authentication-failure-attempts-remain":
                    return new ServerClient.ExAuthenticationFailureAttemptsRemain(error.getIntOrDefault("attempts-remaining", 0));
                case "password-expired":
                    return new ServerClient.ExAuthenticationPasswordExpired(reason);
                case "account-locked":
                    return new ServerClient.ExAuthenticationFailureLocked(reason);
                case "multi-factor-enrol-required":
                    return new ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired();
                case "login-identity":
                    return new ServerClient.ExLoginIdentityFailure();
                case "not-authorized":
                    return new ServerClient.ExNotAuthorized(reason);
                default:
                    break;
            }
        }
        List<String> simple = new ArrayList<>();
        List nodes = error.selectNodeList("simple");
        if (nodes != null) {
            for (Object n : nodes) {
                simple.add(((XmlElement) n).getValue());
            }
        }
        XmlElement wrapped = error.findOrCreateNode("error", false);
        Exception cause = wrapped == null ? null : failure(service, wrapped);
        ServerClient.ExServer parent = cause instanceof ServerClient.ExServer ? (ServerClient.ExServer) cause : null;
        String svc = error.selectValue("@service");
        return new ServerClient.ExServer(svc == null ? service : svc, simple.isEmpty() ? null : simple.get(0), simple, reason, error, code, parent);
    }
}
