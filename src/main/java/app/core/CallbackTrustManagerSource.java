/*
 * Decorates another TrustManagerSource so that each trust manager it creates is wrapped in a
 * CallbackTrustManager sharing one ChainCallback.
 */
package app.core;

import javax.net.ssl.X509TrustManager;

public final class CallbackTrustManagerSource implements TrustManagerSource {
    private final TrustManagerSource trustManagerSource;
    private final ChainCallback chainCallback;

    public CallbackTrustManagerSource(TrustManagerSource trustManagerSource, ChainCallback chainCallback) {
        this.trustManagerSource = trustManagerSource;
        this.chainCallback = chainCallback;
    }

    @Override
    public final X509TrustManager createTrustManager() {
        // The inner source is asked for a manager on every call, so any reuse of instances depends
        // on that source.
        return new CallbackTrustManager(trustManagerSource.createTrustManager(), chainCallback);
    }
}
