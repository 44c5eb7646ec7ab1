/*
 * Treats two X509Certificate objects as equivalent when their subject distinguished names are
 * equal; any other object type fails the cast.
 */
package app.core;

import java.security.cert.X509Certificate;

public final class SubjectComparator implements Equivalence {

    @Override
    public final boolean matches(Object one, Object other) {
        X509Certificate primaryCert = (X509Certificate) one;
        X509Certificate otherCert = (X509Certificate) other;
        return primaryCert.getSubjectDN().equals(otherCert.getSubjectDN());
    }
}
