package arc.network.secure;

import java.security.cert.CertificateException;

/**
 * Thrown while checking a server's certificate when the local trust store holds no certificates
 * at all.
 */
public class ExEmptyTrustStore extends CertificateException {

    public ExEmptyTrustStore() {
        super("No local trust certificates installed.");
    }
}
