/*
 * TrustStoreManager.newEntry builds these from an alias, the certificate's common name and the
 * certificate itself.
 */
package app.core;

import java.security.cert.X509Certificate;

// A stored certificate with its alias.
public interface TrustEntry {
    String getAlias();

    String getName();

    X509Certificate getCertificate();

    boolean isTrusted();
}
