package app.core;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDiff;

import java.io.IOException;

/**
 * Runs server.ping within a job (its ticket), on this server or on the cluster node that runs the
 * job (reached with the job's token).
 */
public final class ServerConnection {

    private final ServerSession2 session;
    private final long ticket;
    private final boolean remote;

    public ServerConnection(ServerSession2 session, long ticket) {
        this.session = session;
        this.ticket = ticket;
        this.remote = false;
    }

    /**
     * uuid: the node that runs the job.
     */
    public ServerConnection(RemoteServer server, long uuid, String token, long ticket) {
        this.session = server.getDefaultHandle();
        this.session.authToken = new XmlDiff(token);
        this.ticket = ticket;
        this.remote = true;
    }

    /**
     * Sends size bytes to server.ping.
     */
    public final XmlElement ping(long size) throws IOException {
        return call(new SizedRecord(size), null);
    }

    /**
     * Has server.ping return size bytes.
     */
    public final XmlElement pingWithSize(long size) {
        return call(null, size);
    }

    private XmlElement call(NamedStream input, Long size) {
        StringXmlWriter w = new StringXmlWriter();
        w.writeElement("ticket", null, String.valueOf(this.ticket));
        if (size != null) {
            w.writeElement("size", null, String.valueOf(size));
        }
        try {
            return this.session.callService("server.ping", w.toXmlString(), input, size == null ? null : new NullOutput());
        } finally {
            if (this.remote) {
                this.session.disconnect(true);
            }
        }
    }
}
