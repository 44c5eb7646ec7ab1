/*
 * Rejects nothing: both check methods return normally for any chain, including a null one.
 */
package app.core;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// A trust manager that accepts any certificate.
// The accepted issuers are taken from another trust manager, if any.
final class PermissiveTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public PermissiveTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) {
        // accept all client certificates
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) {
        // accept all server certificates
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (delegate == null) {
            // Returns null rather than an empty array when no delegate was given, so callers must
            // handle a null list of issuers.
            return null;
        }
        return delegate.getAcceptedIssuers();
    }
}
