/*
 * A trust entry that also carries a certificate chain and a key.
 */
package app.core;

import java.security.Key;
import java.security.cert.X509Certificate;

public interface TrustCertificate extends TrustEntry {
    X509Certificate[] getCertificateChain();

    Key getKey();
}
