/*
 * Builds a TLS SSLContext from at most one key manager and at most one trust manager, each taken
 * from its source when that source is set.
 */
package app.core;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class SSLContextFactory {
    private final KeyManagerSource keyManagerSource;
    private final TrustManagerSource trustManagerSource;

    public SSLContextFactory(KeyManagerSource keyManagerSource, TrustManagerSource trustManagerSource) {
        this.keyManagerSource = keyManagerSource;
        this.trustManagerSource = trustManagerSource;
    }

    public final SSLContext createSSLContext() {
        // A null source leaves the array null, and SSLContext.init then uses the default key or
        // trust managers; the secure random is likewise left to the default.
        KeyManager[] keyManagers = ((keyManagerSource == null) ? null : new KeyManager[]{keyManagerSource.getKeyManager()});
        TrustManager[] trustManagers = ((trustManagerSource == null) ? null : new TrustManager[]{trustManagerSource.createTrustManager()});
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
        } catch (Exception e) {
            throw Utils.raiseException(e);
        }
        return context;
    }
}
