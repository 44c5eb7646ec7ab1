/*
 * Checks peer chains with the provider's own trust manager, but first refuses with
 * ExEmptyTrustStore when the store has no entries. Only the store's trusted-certificate entries
 * are reported as accepted issuers.
 */
package app.core;

import arc.network.secure.ExEmptyTrustStore;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;

final class KeyStoreTrustManager implements X509TrustManager {
    private final KeyStoreProvider keyStore;

    public KeyStoreTrustManager(KeyStoreProvider keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // An empty store fails at once with its own exception type, which callers can tell apart
        // from an ordinary chain rejection.
        if (!keyStore.hasEntries()) {
            throw new ExEmptyTrustStore();
        }
        keyStore.getTrustManager().checkClientTrusted(certificates, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        if (!keyStore.hasEntries()) {
            throw new ExEmptyTrustStore();
        }
        keyStore.getTrustManager().checkServerTrusted(certificates, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        List issuers = null;
        Enumeration enumeration = keyStore.getAliases();
        KeyStore.Entry entry = null;
        // Private key entries are skipped, so their certificates never appear as accepted issuers,
        // even though the store holds them.
        while (enumeration.hasMoreElements()) {
            entry = keyStore.getEntry((String) (enumeration.nextElement()));
            if (entry instanceof KeyStore.TrustedCertificateEntry) {
                KeyStore.TrustedCertificateEntry trustedCertEntry = (KeyStore.TrustedCertificateEntry) entry;
                issuers = ReadBuffer.appendItem(issuers, (X509Certificate) trustedCertEntry.getTrustedCertificate());
            }
        }
        // issuers stays null when no trusted entry was found, and an empty array is returned
        // instead of null.
        if (issuers == null) {
            return new X509Certificate[0];
        }
        return (X509Certificate[]) issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
