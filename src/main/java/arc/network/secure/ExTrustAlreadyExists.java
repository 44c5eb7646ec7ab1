package arc.network.secure;

/**
 * Unchecked; the key store already holds a trust for the certificate under this alias.
 */
public class ExTrustAlreadyExists extends RuntimeException {

    public ExTrustAlreadyExists(String alias) {
        super("The trust already exists with alias: " + alias);
    }
}
