/*
 * Picks a KeyStoreManager implementation from a KeyMaterialSource's store type, file and password
 * sources, and returns it as a KeyStoreProvider. When the source gives no type, the JVM's default
 * key store type is used, so the type passed on is never null.
 */
package arc.network.secure;

import app.core.EncryptedFileKeyStore;
import app.core.FileKeyStore;
import app.core.JksFileKeyStore;
import app.core.KeyStoreProvider;
import app.core.KeyStoreManager;
import app.core.MemoryKeyStore;
import app.core.PasswordSource;
import app.core.KeyMaterialSource;

import java.io.File;
import java.security.KeyStore;

public final class KeyStoreManagerFactory {

    public static KeyStoreProvider create(KeyMaterialSource tsc) {
        String type;
        if((type = tsc.getType()) == null) {
            type = KeyStore.getDefaultType();
        }
        final File trustStoreFile = tsc.getFile();
        final PasswordSource password = tsc.getPassword();
        final PasswordSource alternateSource = tsc.getAlternatePassword();
        KeyStoreManager ksm;

        // The KeychainStore type gives an in-memory store built from the type alone; the file and
        // both passwords are not used.
        if(KeyStoreManagerFactory.ExternalStore.forType(type) == KeyStoreManagerFactory.ExternalStore.KEYCHAINSTORE) {
            ksm = new MemoryKeyStore(type);

        } else if(KeyStoreManagerFactory.ExternalStore.forType(type) == KeyStoreManagerFactory.ExternalStore.JAVA) {

            // The JAVA type gives a JKS file store from the file and main password; the type
            // string is not passed on.
            ksm = new JksFileKeyStore(trustStoreFile, password);
        } else {
            // Any other type gives a file store of that type, switching to the encrypted variant
            // only when an alternate password source is present.
            if(alternateSource == null) {
                ksm = new FileKeyStore(type, trustStoreFile, password);
            } else {
                ksm = new EncryptedFileKeyStore(type, trustStoreFile,
                        password, alternateSource);
            }
        }
        return ksm;
    }

    /**
     * Key store types kept outside a file of ours.
     */
    public enum ExternalStore {
        KEYCHAINSTORE, JAVA;

        /**
         * "KeychainStore" and "JAVA" (any case); null for any other type.
         */
        public static ExternalStore forType(String type) {
            if ("KeychainStore".equalsIgnoreCase(type)) {
                return KEYCHAINSTORE;
            }
            if ("JAVA".equalsIgnoreCase(type)) {
                return JAVA;
            }
            return null;
        }
    }
}
