/*
 * Manages the trusted certificates held in a KeyStoreProvider and serves the trust manager built
 * over them. Before adding or replacing a certificate, it looks for an alias that already holds an
 * equivalent certificate, as judged by SubjectComparator. It then writes the entry and calls save,
 * and rolls the in-memory change back if save throws a RuntimeException. Each certificate is saved
 * on its own, so a batch that fails partway keeps the certificates already handled. Listing
 * returns only trusted-certificate entries, wrapped as TrustEntry values built by newEntry.
 */
package app.core;

import arc.network.secure.ExTrustAlreadyExists;
import arc.network.secure.ExTrustInvalidType;
import arc.network.secure.ExTrustMultipleFound;
import arc.network.secure.ExTrustNotFound;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509TrustManager;

public final class TrustStoreManager implements TrustManagerSource {
    /**
     * Decides when two certificates count as the same entry, both for the duplicate check and for
     * lookups.
     */
    private final Equivalence matcher = new SubjectComparator();
    private final KeyStoreProvider keyStoreAccess;
    /**
     * Built once in the constructor and returned by every createTrustManager call, so all contexts
     * share this one instance.
     */
    private X509TrustManager trustManager;

    public TrustStoreManager(KeyStoreProvider keyStoreAccess) {
        this.keyStoreAccess = keyStoreAccess;
        // When Utils.isFipsProvider is true, the provider's trust manager is used directly,
        // without the empty-store check that KeyStoreTrustManager adds.
        if (Utils.isFipsProvider()) {
            trustManager = keyStoreAccess.getTrustManager();
        } else {
            trustManager = new KeyStoreTrustManager(this.keyStoreAccess);
        }
    }

    @Override
    public final X509TrustManager createTrustManager() {
        return trustManager;
    }

    public KeyStoreProvider getKeyStore() {
        if (keyStoreAccess == null) {
            // Every access to the store goes through this method, so a null provider shows up as
            // an AssertionError at first use.
            throw new AssertionError("Key store was not properly initialized");
        }
        return keyStoreAccess;
    }

    public final Collection getEntries() {
        Enumeration enumeration = getKeyStore().getAliases();
        // A TreeSet sorts the entries and drops duplicates, and with no comparator given it needs
        // the TrustEntry values to be Comparable, or it throws ClassCastException.
        Set entries = new TreeSet();
        while (enumeration.hasMoreElements()) {
            String alias = (String) enumeration.nextElement();
            KeyStore.Entry entry;
            if ((entry = getKeyStore().getEntry(alias)) instanceof KeyStore.TrustedCertificateEntry) {
                KeyStore.TrustedCertificateEntry trustedCertEntry = (KeyStore.TrustedCertificateEntry) entry;
                entries.add(newEntry(alias, (X509Certificate) trustedCertEntry.getTrustedCertificate()));
            }
        }
        return entries;
    }

    /**
     * Each certificate is stored and saved separately. If one is a duplicate or fails validation,
     * the earlier ones stay stored and the exception propagates without returning the partial
     * list.
     */
    public final Collection addAll(X509Certificate[] certificates, boolean validate) {
        List entries = new ArrayList();
        for (X509Certificate certificate : certificates) {
            entries.add(addCertificate(certificate, validate));
        }
        return entries;
    }

    private TrustEntry addCertificate(X509Certificate certificate, boolean validate) {
        if (validate) {
            // Validation happens before the duplicate lookup, so an invalid certificate is
            // rejected even if an equivalent one is already stored.
            CertificateUtils.checkValid(new X509Certificate[]{certificate});
        }
        // reject a certificate that is already stored
        String duplicateAlias = null;
        // findAlias may itself throw ExTrustMultipleFound when the store already holds more than
        // one match.
        if ((duplicateAlias = findAlias(certificate)) != null) {
            throw new ExTrustAlreadyExists(duplicateAlias);
        }
        String alias = getKeyStore().generateAlias();
        getKeyStore().setCertificate(alias, certificate);
        // If save fails, the alias just added is removed so the in-memory store matches the saved
        // one, and the exception is then rethrown.
        try {
            getKeyStore().save();
        } catch (RuntimeException e) {
            getKeyStore().deleteEntry2(alias);
            throw e;
        }
        return newEntry(alias, certificate);
    }

    /**
     * Every certificate must already be stored. lookupCertificate is called with required true, so
     * the first unknown certificate throws ExTrustNotFound, and replacements made before it stay
     * saved. The result is null only for an empty input array.
     */
    public final Collection addOrFindAll(X509Certificate[] certificates, boolean validate, boolean required) {
        List entries = null;
        TrustEntry entry = null;
        for (X509Certificate certificate : certificates) {
            if ((entry = lookupCertificate(certificate, validate, true)) != null) {
                if (entries == null) {
                    entries = new ArrayList();
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    private TrustEntry lookupCertificate(X509Certificate certificate, boolean validate, boolean required) {
        String alias = findAlias(certificate);
        // Depending on the required flag, an unknown certificate either throws ExTrustNotFound or
        // yields null.
        if (alias == null) {
            if (required) {
                throw new ExTrustNotFound(certificate);
            }
            return null;
        }
        return replaceCertificate(alias, certificate, validate);
    }

    private TrustEntry replaceCertificate(String alias, X509Certificate certificate, boolean validate) {
        if (validate) {
            CertificateUtils.checkValid(new X509Certificate[]{certificate});
        }
        X509Certificate oldCertificate = null;
        // getCertificate throws if the alias holds something other than a trusted certificate,
        // before anything has been changed.
        oldCertificate = getCertificate(alias);
        getKeyStore().setCertificate(alias, certificate);
        try {
            getKeyStore().save();
        } catch (RuntimeException e) {
            // restore the replaced certificate on failure
            getKeyStore().setCertificate(alias, oldCertificate);
            throw e;
        }
        return newEntry(alias, certificate);
    }

    /**
     * Listing, insertion and replacement all build entries here, so every TrustEntry carries the
     * alias, the common name taken by CertificateUtils and the certificate.
     */
    public static TrustEntry newEntry(String alias, X509Certificate certificate) {
        String commonName = CertificateUtils.getCommonName(certificate);
        return new KeyIdentity(alias, commonName, certificate);
    }

    public X509Certificate getCertificate(String alias) {
        KeyStore.Entry entry = null;
        // A missing alias and a wrong entry type are told apart: the first throws ExTrustNotFound,
        // the second ExTrustInvalidType.
        if ((entry = getKeyStore().getEntry(alias)) == null) {
            throw new ExTrustNotFound(alias);
        }
        if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
            throw new ExTrustInvalidType(alias, entry);
        }
        KeyStore.TrustedCertificateEntry trustedCertEntry = (KeyStore.TrustedCertificateEntry) entry;
        return (X509Certificate) trustedCertEntry.getTrustedCertificate();
    }

    /**
     * Scans every alias that has a certificate and collects all matches rather than stopping at
     * the first one.
     */
    private String findAlias(X509Certificate certificate) {
        String alias = null;
        X509Certificate existingCertificate = null;
        List aliases = new ArrayList();
        Enumeration enumeration = getKeyStore().getAliases();
        while (enumeration.hasMoreElements()) {
            alias = (String) enumeration.nextElement();
            existingCertificate = getKeyStore().getCertificate2(alias);
            if (existingCertificate != null && matcher.matches(existingCertificate, certificate)) {
                aliases.add(alias);
            }
        }
        // For example, no match gives null, one match gives that alias, and two matches throw
        // ExTrustMultipleFound listing both aliases.
        if (aliases.isEmpty()) {
            return null;
        } else if (aliases.size() > 1) {
            throw new ExTrustMultipleFound(aliases);
        } else {
            return (String) aliases.get(0);
        }
    }
}
