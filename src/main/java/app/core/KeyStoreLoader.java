/*
 * Lazily creates an empty key store of the given type from the named provider and caches it, so
 * later calls return the same instance.
 */
package app.core;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public final class KeyStoreLoader {

    private String provider;
    private KeyStore keyStore;

    public String type;

    public KeyStoreLoader(String provider, String type) {

        this.provider = provider;
        this.type = type;
    }

    public final KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException {

        if (keyStore == null) {

            // Unknown types or providers surface as the declared checked exceptions, which pass
            // straight to the caller.
            KeyStore key_store = KeyStore.getInstance(type, provider);
            if (key_store == null) {
                return null;
            }
            // initialize a empty key store
            key_store.load(null, null);

            // Cached only after load succeeds, so a failed load leaves the field null and the next
            // call tries again.
            keyStore = key_store;
        }

        return keyStore;
    }
}
