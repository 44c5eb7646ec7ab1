package app.core;

import java.security.KeyStore;

/**
 * An identity given by a key store alias and a display name, backed either by
 * a key store or by a private key entry.
 */
public final class KeyStoreIdentity {
    public java.security.KeyStore keyStore;

    public String alias;

    public PlatformStore provider;

    KeyStore.PrivateKeyEntry privateKeyEntry;

    private String displayName;

    /**
     * Entry-backed identity; keyStore and provider stay null.
     */
    public KeyStoreIdentity(String alias, String displayName, KeyStore.PrivateKeyEntry entry) {
        this.alias = alias;
        this.displayName = displayName;
        this.privateKeyEntry = entry;
    }

    /**
     * Store-backed identity; privateKeyEntry stays null.
     */
    public KeyStoreIdentity(KeyStore keyStore, PlatformStore provider, String alias, String displayName) {
        this.keyStore = keyStore;
        this.provider = provider;
        this.alias = alias;
        this.displayName = displayName;
    }

    @Override
    public final String toString() {
        return this.displayName;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return this.alias == null;
        } else if (o instanceof KeyStoreIdentity) {
            return StringUtil.equalsNullSafe(this.alias, ((KeyStoreIdentity) o).alias);
        } else if (o instanceof String) {
            return StringUtil.equalsNullSafe(this.alias, (String) o);
        }
        return false;
    }
}
