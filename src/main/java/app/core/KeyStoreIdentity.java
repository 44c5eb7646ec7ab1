package app.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * An identity given by a key store alias and a display name, backed either by
 * a key store or by a private key entry.
 */
public final class KeyStoreIdentity {
    public java.security.KeyStore keyStore;

    public String alias;

    public KeyStoreLoader provider;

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
    public KeyStoreIdentity(KeyStore keyStore, KeyStoreLoader provider, String alias, String displayName) {
        this.keyStore = keyStore;
        this.provider = provider;
        this.alias = alias;
        this.displayName = displayName;
    }

    public final String getAlias() {
        return this.alias;
    }

    /**
     * The key and certificate chain, read from the key store for a store-backed identity.
     */
    public final KeyStore.PrivateKeyEntry getPrivateKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (this.privateKeyEntry != null) {
            return this.privateKeyEntry;
        }
        return new KeyStore.PrivateKeyEntry((PrivateKey) this.keyStore.getKey(this.alias, null), this.keyStore.getCertificateChain(this.alias));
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
            return StringJoiner.equalsNullSafe(this.alias, ((KeyStoreIdentity) o).alias);
        } else if (o instanceof String) {
            return StringJoiner.equalsNullSafe(this.alias, (String) o);
        }
        return false;
    }
}
