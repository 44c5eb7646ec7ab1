/*
 * Creates the trust manager that SSLContextFactory installs; an implementation may return the same
 * shared instance on every call.
 */
package app.core;

import javax.net.ssl.X509TrustManager;

public interface TrustManagerSource {
    X509TrustManager createTrustManager();
}
