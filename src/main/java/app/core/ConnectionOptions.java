/*
 * Fluent builder that collects host, port, transport flags, a trust flag, a key store identity and
 * a timeout, then turns them into a ConnectionSettings through build. Each setter returns this so
 * calls can be chained. build must come after setHostname or it throws.
 */
package app.core;

import arc.mf.client.TransportType;

public class ConnectionOptions
{
    public String hostname;    
    public boolean encrypted = true;

    public boolean useCompression = false;
    /**
     * Copies the static defaultEnabled when each instance is constructed, so changing
     * defaultEnabled later affects only options created afterwards.
     */
    public boolean useDefault = defaultEnabled;
    public long timeout = 0L;
    public KeyStoreIdentity policy;

    public static boolean defaultEnabled = true;
    private String bindHost = null;
    private int retries  = 0;

    private int port;


    public final ConnectionOptions setPort(int value) {
        // Checked only when assertions are enabled; otherwise zero or negative ports are stored as
        // given. If setPort is never called, port stays 0.
        assert value > 0 : "Not a valid port number";
        this.port = value;
        return this;
    }

    public final ConnectionOptions setTransport(TransportType value) {
        this.encrypted = value.httpBased;
        this.useCompression = value.secure;
        return this;
    }

    public final ConnectionOptions setHostname(String value) {
        this.hostname = value;
        return this;
    }

    /**
     * True trusts any server certificate (see ConnectionSettings.verifyPeer).
     */
    public final ConnectionOptions setTrustServer(boolean value) {
        this.useDefault = value;
        return this;
    }

    public final ConnectionOptions setCertificate(KeyStoreIdentity value) {
        this.policy = value;
        return this;
    }

    public final ConnectionOptions setTimeout(long value) {
        this.timeout = value;
        return this;
    }

    public final ConnectionSettings build() {

        if (this.hostname == null) {
            throw new RuntimeException("One of address or hostname must be specified.");
        }

        // Passes null addresses so ConnectionSettings resolves the host lazily on first use, with
        // address family 0 and no proxy.
        ConnectionSettings result = new ConnectionSettings(null, hostname, port, 0, encrypted, null, this.useCompression, this.useDefault, this.policy, this.timeout);

        return result;

    }
}
