/*
 * Holds an alias, display name, private key and certificate chain in final fields and exposes them
 * through TrustCertificate. Trust is decided by CertificateUtils.allCurrent over the whole chain,
 * and ordering compares aliases with a shared VersionComparator.
 */
package app.core;

import java.security.Key;
import java.security.cert.X509Certificate;

public final class KeyEntry implements TrustCertificate, Comparable {
	private final String alias;
	private final String name;
	private final Key privateKey;
	private final X509Certificate[] certificateChain;
	private static final VersionComparator comparator;
	
	static {
		comparator = new VersionComparator();
	}
	
	public KeyEntry(final String alias, final String name, final Key privateKey, final X509Certificate[] certificateChain) {
		this.alias = alias;
		this.name = name;
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
	}
	
	@Override
	public final String getAlias() {
		return this.alias;
	}
	
	@Override
	public final Key getKey() {
		return this.privateKey;
	}
	
	@Override
	public final String getName() {
		return this.name;
	}
	
	@Override
	public final X509Certificate[] getCertificateChain() {
		return this.certificateChain;
	}
	
	@Override
	public final X509Certificate getCertificate() {
		// The leaf is element 0; an empty chain throws ArrayIndexOutOfBoundsException and a null
		// chain NullPointerException.
		return this.certificateChain[0];
	}
	
	@Override
	public final boolean isTrusted() {
		return CertificateUtils.allCurrent(this.certificateChain);
	}
	
	@Override
	public final int compareTo(final Object arg) {
		final TrustCertificate rhs;
		// The argument must be a TrustCertificate or a ClassCastException follows; only aliases
		// are compared, so entries with equal aliases order as equal.
		return KeyEntry.comparator.compareVersions(this.alias, (rhs = (TrustCertificate)arg).getAlias());
	}
}
