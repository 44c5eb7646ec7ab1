/*
 * Each call builds a new PermissiveTrustManager. When a delegate source is present, it is also
 * asked for a new manager that supplies the issuers; with no delegate, getAcceptedIssuers returns
 * null.
 */
package app.core;

import javax.net.ssl.X509TrustManager;

// Provides trust managers that accept any certificate.
// The accepted issuers can be taken from another trust manager source.
public final class DefaultTrustManagerSource implements TrustManagerSource {
    private final TrustManagerSource delegateSource;

    public DefaultTrustManagerSource() {
        this(null);
    }

    public DefaultTrustManagerSource(TrustManagerSource delegateSource) {
        this.delegateSource = delegateSource;
    }

    @Override
    public final X509TrustManager createTrustManager() {
        return new PermissiveTrustManager((delegateSource == null) ? null : delegateSource.createTrustManager());
    }
}
