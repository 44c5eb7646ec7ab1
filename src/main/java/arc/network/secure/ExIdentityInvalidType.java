package arc.network.secure;

import java.security.KeyStore;

/**
 * Unchecked; the entry under the alias is not a identity.
 */
public class ExIdentityInvalidType extends RuntimeException {

    public ExIdentityInvalidType(String alias, KeyStore.Entry entry) {
        super("The entry with alias '" + alias + "' is not a identity: " + (entry == null ? null : entry.getClass().getSimpleName()));
    }
}
