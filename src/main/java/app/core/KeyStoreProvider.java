/*
 * Wraps a key store together with its key and trust managers and gives the per-alias access used
 * by AliasKeyManager, KeyStoreTrustManager and TrustStoreManager.
 */
package app.core;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public interface KeyStoreProvider {

    KeyStore getKeyStore();

    X509KeyManager getKeyManager();
    
    X509TrustManager getTrustManager();

    /**
     * TrustStoreManager calls this after each change and undoes the change in memory when it
     * throws a RuntimeException.
     */
    void save();

    String generateAlias();

    Enumeration getAliases();

    boolean hasEntries();

    // get certificate by alias
    X509Certificate getCertificate2(String alias);

    // store a certificate under the alias
    void setCertificate(String alias, Certificate cert);

    boolean isReadOnly();

    void setPrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry privateKeyEntry);

    KeyStore.Entry getEntry(String alias);

    void deleteEntry2(String alias);
}
