/*
 * Callback handed the server certificate chain once CallbackTrustManager's delegate has accepted
 * it.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface ChainCallback {
    void onChainVerified(X509Certificate[] chain);
}
