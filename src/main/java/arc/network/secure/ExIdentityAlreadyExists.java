package arc.network.secure;

/**
 * Unchecked; the key store already holds a identity for the certificate under this alias.
 */
public class ExIdentityAlreadyExists extends RuntimeException {

    public ExIdentityAlreadyExists(String alias) {
        super("The identity already exists with alias: " + alias);
    }
}
