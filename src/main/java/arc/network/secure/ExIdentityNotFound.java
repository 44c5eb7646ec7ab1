package arc.network.secure;

import java.security.cert.X509Certificate;

/**
 * Unchecked; no identity has the alias or the certificate.
 */
public class ExIdentityNotFound extends RuntimeException {

    public ExIdentityNotFound(String alias) {
        super("No identity found with alias: " + alias);
    }

    public ExIdentityNotFound(X509Certificate certificate) {
        super("No identity found for certificate: " + certificate.getSubjectX500Principal().getName());
    }
}
