/*
 * Wraps the key store from getKeyStore with alias generation, entry reads and writes, and lazily
 * built JSSE key and trust managers, rethrowing key store errors as ExKeyStoreProblem. Private-key
 * entries are written and read with the password from getPasswordSource, while trusted certificate
 * entries are read without one. Both managers are cached, and setPrivateKeyEntry, setCertificate
 * and deleteEntry2 each clear them so the next getKeyManager or getTrustManager rebuilds from the
 * current store contents. Most methods synchronize on the instance, so the manager cache and alias
 * counter change under one lock.
 */
package app.core;

import arc.network.secure.ExKeyStoreProblem;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public abstract class KeyStoreManager implements KeyStoreProvider {
	/**
	 * Next alias to hand out; null until the first generateAlias call seeds it.
	 */
	private Long serialCounter;

    private X509KeyManager keyManager;

    private X509TrustManager trustManager;

    protected abstract PasswordSource getPasswordSource();

    /**
     * Seeds the counter once from the largest numeric alias plus one, then only counts up in
     * memory: with aliases "3", "7" and "abc" the calls return "8", then "9". Aliases added later
     * are not rescanned.
     */
    @Override
    public final synchronized String generateAlias() {
        if (serialCounter == null) {
        	serialCounter = Long.valueOf(findMaxNumericAlias() + 1L);
        }
        String alias = String.valueOf(serialCounter);
        serialCounter = Long.valueOf(serialCounter.longValue() + 1L);
        return alias;        
    }

    /**
     * Non-numeric aliases are ignored; a store with none gives 0, so the first generated alias is
     * "1".
     */
    private synchronized long findMaxNumericAlias() {
        long max = 0L;
        Enumeration aliases = getAliases();
        while (aliases.hasMoreElements()) {
            String nextAlias = (String) aliases.nextElement();
            if (Utils.isInteger(nextAlias)) {
                long value = Long.parseLong(nextAlias);
                if (value > max) {
                	max = value;
                }
            }
        }
        return max;
    }

    @Override
    public final synchronized Enumeration getAliases() {
        try {
            return getKeyStore().aliases();

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
    }

    /**
     * Returns true as soon as any alias holds a private key entry, and false for a store with
     * none.
     */
    @Override
    public final boolean isReadOnly() {
        KeyStore keyStore = getKeyStore();

        try {
            Enumeration aliases = getKeyStore().aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    return true;
                }
            }
            return false;

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
    }

   /**
    * True when any alias has a certificate, whether it sits in a private key entry or a trusted
    * certificate entry.
    */
   @Override
   public final boolean hasEntries() {
        KeyStore keyStore = getKeyStore();

        try {
            Enumeration aliases = getKeyStore().aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                if (keyStore.getCertificate(alias) != null) {
                    return true;
                }
            }
            return false;

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
    }

    /**
     * Trusted certificate entries are read with null protection; all other entries use the store
     * password from createPasswordProtection.
     */
    @Override
    public final synchronized KeyStore.Entry getEntry(String alias) {
        try {
        	KeyStore keyStore = getKeyStore();
        	KeyStore.PasswordProtection passwordProtection = keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class) ? null : createPasswordProtection();
        	return keyStore.getEntry(alias, passwordProtection);
        } catch (Exception e) {
        	throw new ExKeyStoreProblem(String.format("Could not retrieve key for alias %s", alias), e);
        }
    }

    @Override
    public final synchronized void setPrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry entry) {
        try {
            getKeyStore().setEntry(alias, entry, createPasswordProtection());

            resetManagers();

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format("Could not set KeyStore entry '%s'", alias), e);
        }
        
    }

    @Override
    public final synchronized void deleteEntry2(String alias) {
        try {
            getKeyStore().deleteEntry(alias);

            resetManagers();

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(alias, e);
        }
    }

    @Override
    public final synchronized X509Certificate getCertificate2(String alias) {
        try {
            return (X509Certificate) getKeyStore().getCertificate(alias);
        } catch (Exception e) {
        	throw new ExKeyStoreProblem(String.format("Could not retrieve certificate for alias %s", alias), e);
        }
    }

    @Override
    public final synchronized void setCertificate(String alias, Certificate certificate) {
        try {
            getKeyStore().setCertificateEntry(alias, certificate);

            resetManagers();

        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format("Could not set Certificate entry '%s'", alias), e);
        }
    }

    /**
     * Built on first use and kept until resetManagers clears it after a store change.
     */
    @Override
    public final synchronized X509KeyManager getKeyManager() {
        if (keyManager == null) {
        	keyManager = createKeyManager();
        }
        return keyManager;
    }

    /**
     * Initialises the factory with the store password, or null when there is no password source,
     * and keeps only the first key manager the factory returns.
     */
    private X509KeyManager createKeyManager() {
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            if (getPasswordSource() == null) {
            	factory.init(getKeyStore(), null);
            } else {
            	factory.init(getKeyStore(), getPasswordSource().getChars());
            }

            return (X509KeyManager) factory.getKeyManagers()[0];
            
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not create KeyManager", e);
        }
    }

    @Override
    public final synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
        	trustManager = createTrustManager();
        }
        return trustManager;
    }

    /**
     * The trust anchors are the certificates held in this key store.
     */
    private X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());

            factory.init(getKeyStore());

            return (X509TrustManager) factory.getTrustManagers()[0];

        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not create TrustManager", e);
        }
    }

    private synchronized void resetManagers() {
    	trustManager = null;
    	keyManager = null;
    }

    /**
     * A missing password source yields protection with a null password rather than an error.
     */
    private KeyStore.PasswordProtection createPasswordProtection() {
        getPasswordSource();
        if (getPasswordSource() == null) {
            return new KeyStore.PasswordProtection(null);
        } else {
            return new KeyStore.PasswordProtection(getPasswordSource().getChars());
        }
    }
}
