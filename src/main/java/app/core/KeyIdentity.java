/*
 * Immutable trust entry pairing an alias and a display label with an X.509 certificate, trusted
 * while CertificateUtils judges the certificate current.
 */
package app.core;

import java.security.cert.X509Certificate;

/**
 * Represents the trusted certificate in a repository.
 */
public final
class KeyIdentity implements TrustEntry, Comparable {

  private final String alias;
  private final String label;
  private final X509Certificate certificate;
  
  private static final VersionComparator comparator = new VersionComparator();

  public KeyIdentity(final String alias, final String label, final X509Certificate certificate) {
    this.alias = alias;
    this.label = label;
    this.certificate = certificate;
  }

  @Override
  final
  public String getAlias() {
    return this.alias;
  }

  @Override
  final
  public String getName() {
    return this.label;
  }

  @Override
  final
  public X509Certificate getCertificate() {
    return this.certificate;
  }

  @Override
  final
  public boolean isTrusted() {
    return CertificateUtils.isCurrent(this.certificate);
  }

  @Override
  final
  public int compareTo(final Object o) {
    // o must be a TrustEntry or this cast throws ClassCastException; ordering uses only the
    // aliases, through the one VersionComparator shared by all instances.
    final TrustEntry other = (TrustEntry) o;
    return comparator.compareVersions(this.alias, other.getAlias());
  }
}
