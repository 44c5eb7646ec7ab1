/*
 * Lazily builds and holds two process-wide security stores: a key repository always backed by the
 * ATERM key store, and a trust manager over whichever key store is currently selected. Both
 * getters are synchronized on the class and run a one-time initialization that builds the key
 * repository before the trust manager, because the ATERM trust path reuses the key repository's
 * store object. Switching key store rebuilds only the trust manager; the key repository, once
 * built, is never replaced.
 */
package arc.mf.client;

import app.core.TrustRepository;
import app.core.KeyStoreProvider;
import app.core.TrustStoreManager;
import app.core.Utils;
import arc.network.secure.KeyStoreManagerFactory;
import arc.xml.XmlMvDoc;

public final class SecurityRepositories {

    private static TrustRepository keyRepository = null;
    private static TrustStoreManager trustRepository = null;
    private static boolean initialized = false;

    // default key store is aterm
    private static SecurityRepositories.KeyStore keyStore = SecurityRepositories.KeyStore.ATERM;

    public static synchronized TrustRepository getKeyRepository() {
        ensureInitialized();
        return keyRepository;
    }

    public static synchronized TrustStoreManager getTrustRepository() {
        ensureInitialized();
        return trustRepository;
    }

    private static void ensureInitialized() {
        if (!initialized) {
            initKeyRepository();

            // The trust repository uses the currently selected key store.
            initTrustRepository(keyStore);
            initialized = true;
        }
    }

    private static void initKeyRepository() {
        KeyStoreProvider keyStoreAccess
                = loadKeyStore(SecurityRepositories.KeyStore.ATERM);
        // The key repository uses ATERM whatever store is selected in keyStore.
        keyRepository = new TrustRepository(keyStoreAccess);
    }

    private static KeyStoreProvider loadKeyStore(SecurityRepositories.KeyStore ks) {

        KeyStoreConfigurationFactory conf = new KeyStoreConfigurationFactory(new XmlMvDoc());

        // main creation goes through this factory which uses the configuration
        KeyStoreProvider ksm = null;

        // Only ATERM and JAVA produce a provider; any other value leaves ksm null.
        if (ks == SecurityRepositories.KeyStore.ATERM) {
            ksm = new KeyStoreManagerFactory().create(conf.createKeyStoreConfig());
        } else if (ks == SecurityRepositories.KeyStore.JAVA) {
            ksm = new KeyStoreManagerFactory().create(conf.createJavaKeyStoreConfig());
        }

        return ksm;
    }

    private static void initTrustRepository(SecurityRepositories.KeyStore ks) {
        KeyStoreProvider keyAccess = null;
        switch (ks) {
            case JAVA:
                keyAccess = loadKeyStore(SecurityRepositories.KeyStore.JAVA);
                break;
            case ATERM:
                // the identities' store object: two over the one file would overwrite each other's saves
                keyAccess = keyRepository != null ? keyRepository.getStore() : loadKeyStore(SecurityRepositories.KeyStore.ATERM);
                break;
            default:
                Utils.toUnchecked(
                        new Exception("Unsupported trust store type: " + ks));
                break;
        }

        trustRepository = new TrustStoreManager(keyAccess);
    }

    /**
     * Configure the client to use the JavaKeyStore.
     */
    public static void useJavaKeyStore() {
        // Callers that already hold a trust manager from getTrustRepository keep the old instance;
        // only later calls see the rebuilt one.
        setKeyStore(SecurityRepositories.KeyStore.JAVA);
    }

    /**
     * Configure the client to use the ATerm keystore, which is the default.
     */
    public static void useAtermKeyStore() {
        setKeyStore(SecurityRepositories.KeyStore.ATERM);
    }

    /**
     * Returns false and rebuilds nothing when the requested store is already selected. Otherwise
     * the trust manager is rebuilt at once, even before first initialization, in which case
     * ensureInitialized later rebuilds it again with the same selection.
     */
    private static synchronized boolean setKeyStore(SecurityRepositories.KeyStore ks) {
        if (Utils.equalsNullSafe(keyStore, ks)) {
            return false;
        } else {
            keyStore = ks;
            initTrustRepository(ks);
            return true;
        }
    }

    public enum KeyStore {
        JAVA, ATERM;
    }
}
