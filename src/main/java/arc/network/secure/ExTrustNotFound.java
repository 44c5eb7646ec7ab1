package arc.network.secure;

import java.security.cert.X509Certificate;

/**
 * Unchecked; no trust has the alias or the certificate.
 */
public class ExTrustNotFound extends RuntimeException {

    public ExTrustNotFound(String alias) {
        super("No trust found with alias: " + alias);
    }

    public ExTrustNotFound(X509Certificate certificate) {
        super("No trust found for certificate: " + certificate.getSubjectX500Principal().getName());
    }
}
