package arc.network.secure;

import java.security.KeyStore;

/**
 * Unchecked; the entry under the alias is not a trust.
 */
public class ExTrustInvalidType extends RuntimeException {

    public ExTrustInvalidType(String alias, KeyStore.Entry entry) {
        super("The entry with alias '" + alias + "' is not a trust: " + (entry == null ? null : entry.getClass().getSimpleName()));
    }
}
