package arc.mf.client;

/**
 * Security of a connection, as shown in the terminal's status bar.
 */
public enum ConnectionSecurityStatus {
    UNKNOWN, OPEN, UNTRUSTED, TRUSTED;

    /**
     * An unencrypted transport is OPEN; an encrypted one is UNTRUSTED when the peer was not
     * verified, else TRUSTED.
     */
    public static ConnectionSecurityStatus fromTransport(boolean encrypted, boolean unverified) {
        if (!encrypted) {
            return OPEN;
        }
        return unverified ? UNTRUSTED : TRUSTED;
    }
}
