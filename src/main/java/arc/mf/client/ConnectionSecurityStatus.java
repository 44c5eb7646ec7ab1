package arc.mf.client;

/**
 * Security of a connection, as shown in the terminal's status bar.
 */
public enum ConnectionSecurityStatus {
    UNKNOWN, OPEN, UNTRUSTED, TRUSTED;

    /**
     * An unencrypted transport is OPEN; an encrypted one is TRUSTED when the peer was verified,
     * else UNTRUSTED.
     */
    public static ConnectionSecurityStatus fromTransport(boolean encrypted, boolean verified) {
        if (!encrypted) {
            return OPEN;
        }
        return verified ? TRUSTED : UNTRUSTED;
    }
}
