/*
 * Wraps an X509TrustManager so that every server chain it accepts is also reported to a
 * ChainCallback; client checks and accepted issuers pass through unchanged.
 */
package app.core;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class CallbackTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;
    private final ChainCallback chainCallback;

    // a trust manager that delegates verification and passes
    // each verified server chain to the callback
    public CallbackTrustManager(X509TrustManager delegate, ChainCallback chainCallback) {
        this.delegate = delegate;
        this.chainCallback = chainCallback;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        delegate.checkClientTrusted(certificates, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        delegate.checkServerTrusted(certificates, authType);
        // This runs only after the delegate returned normally, so a rejected chain throws
        // CertificateException before the callback sees it. An exception from the callback itself
        // propagates out of this check.
        chainCallback.onChainVerified(certificates);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
