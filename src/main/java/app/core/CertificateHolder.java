/*
 * Holds the certificate chain last passed to onChainVerified, under the object's lock, until
 * clearCertificates sets it back to null.
 */
package app.core;

import java.security.cert.X509Certificate;

public final class CertificateHolder implements ChainCallback {

    private X509Certificate[] trustedCerts;

    CertificateHolder() {

    }

    public final synchronized void clearCertificates() {
        trustedCerts = null;
    }

    @Override
    public final synchronized void onChainVerified(X509Certificate[] certs) {
        // Keep a copy of the chain.

        trustedCerts = new X509Certificate[certs.length];
        // Later writes into the caller's array leave this stored chain unchanged.
        for (int i = 0; i < certs.length; i++)
            trustedCerts[i] = certs[i];
    }

}
