package app.core;

import arc.network.secure.ExIdentityAlreadyExists;
import arc.network.secure.ExIdentityInvalidType;
import arc.network.secure.ExIdentityMultipleFound;
import arc.network.secure.ExIdentityNotFound;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509KeyManager;

/**
 * Manages private-key identities in a keystore provider. Import and replace save at once and undo
 * the in-memory change if the save throws.
 */
public final class TrustRepository implements KeyManagerSource {
    
  private final Equivalence matcher = new SubjectComparator();
  private final KeyStoreProvider keyStoreHolder;
  // Defines the cached instance of the key manager to choose an alias
  private X509KeyManager keyManager;

  private static final ThreadLocal currentAlias = new ThreadLocal();

  /**
   * The alias this thread prefers for its client certificate, or null.
   */
  public static String getDefaultAlias() {
    return (String) currentAlias.get();
  }

  public TrustRepository(KeyStoreProvider keyStoreHolder) {
    this(keyStoreHolder, null);
  }

  public TrustRepository(KeyStoreProvider keyStoreHolder, String preferredAlias) {
    this.keyStoreHolder = keyStoreHolder;

    // In FIPS mode the provider's own key manager is used and preferredAlias is ignored.
    if (Utils.isFipsProvider()) {
      this.keyManager = keyStoreHolder.getKeyManager();
    } else {
      this.keyManager = new AliasKeyManager(this.keyStoreHolder, preferredAlias);
    }
  }

  @Override
  final
  public X509KeyManager getKeyManager() {
    return this.keyManager;
  }

  /**
   * Returns true if the trust store is empty.
   */
  final
  public boolean isKeyStoreEmpty() {
    return !getStore().getAliases().hasMoreElements();
  }

  /**
   * Get a loaded KeyStore to perform certificate and private entry operations.
   */
  public KeyStoreProvider getStore() {
    // A null holder is accepted by the constructor and only fails here, on first use.
    if (this.keyStoreHolder == null) {
      throw new AssertionError("Key store was not properly initialized");
    }
    return this.keyStoreHolder;
  }

  final
  public TrustCertificate getIdentity(final String alias) {
    // find private key entry for the given alias
    KeyStore.PrivateKeyEntry publicEntry = getPrivateKeyEntry(alias);
    return toIdentity(alias, publicEntry);
  }

  /**
   * Lists private key identities in the trust repository.
   * @return A Collection of trusted identities (private keys).
   */
  final
  public Collection listIdentities() {
    // The TreeSet needs identities that are mutually comparable. Identities that compare equal are
    // kept only once.
    final Set identities = new TreeSet();
    // list all aliases, iterate through private keys only, collect identities
    Enumeration aliases = getStore().getAliases();
    String alias;
    while (aliases.hasMoreElements()) {
      alias = (String) aliases.nextElement();
      // The holder is used directly because getStore() above has already checked it for null.
      KeyStore.Entry entry = this.keyStoreHolder.getEntry(alias);
      // Certificate-only and other entry types are skipped.
      if (entry instanceof KeyStore.PrivateKeyEntry) {
        identities.add(toIdentity(alias, (PrivateKeyEntry) entry));
      }
    }
    return identities;
  }

  final
  public TrustCertificate importIdentity(Key privateKey, X509Certificate[] chain, boolean check) {
    // Passing false skips chain validation entirely.
    if(check)CertificateUtils.checkValid(chain);

    // see if the chain already exists
    final String entryAlias = findAlias(chain);
    if (entryAlias != null) {
      // throw exception and include the actual alias
      throw new ExIdentityAlreadyExists(entryAlias);
    }

    // The alias is generated only after the duplicate check has passed.
    final String alias = getStore().generateAlias();
    final PrivateKeyEntry entry = toEntry(privateKey, chain);

    // add private key entry & save
    getStore().setPrivateKeyEntry(alias, entry);

    try {
      getStore().save();
    } catch (RuntimeException ex) {
      // Delete entry on failure
      getStore().deleteEntry2(alias);
      throw ex;
    }

    return toIdentity(alias, entry);
  }

  final
  public TrustCertificate replaceIdentity(String alias, Key privateKey, X509Certificate[] chain, boolean check) {
    if(check)CertificateUtils.checkValid(chain);

    // throw exception if private key entry cannot be found in the trust store
    PrivateKeyEntry existingEntry = getPrivateKeyEntry(alias);
    if (existingEntry == null) {
      throw new ExIdentityNotFound(alias);
    }

    final PrivateKeyEntry newEntry = toEntry(privateKey, chain);

    // add private key entry & save
    getStore().setPrivateKeyEntry(alias, newEntry);

    try {
      getStore().save();
    } catch (RuntimeException ex) {
      // Restore the previous entry on failure
      getStore().setPrivateKeyEntry(alias, existingEntry);
      throw ex;
    }

    return toIdentity(alias, newEntry);
  }

  /**
   * Converts the given key store entry to identity.
   */
  public static TrustCertificate toIdentity(final String alias, final PrivateKeyEntry entry) {
    final PrivateKey privateKey = entry.getPrivateKey();
    final X509Certificate[] chain = CertificateUtils.toX509Array(entry.getCertificateChain());
    // The identity's name is taken from the first common name found in the chain.
    final String firstCommonName = CertificateUtils.getFirstCommonName(chain);
    return new KeyEntry(alias, firstCommonName, privateKey, chain);
  }

  /**
   * Converts the given private key and chain to entry.
   */
  private static PrivateKeyEntry toEntry(Key privateKey, X509Certificate[] chain) {
    // privateKey must be a PrivateKey, otherwise the cast throws ClassCastException.
    PrivateKeyEntry entry = new PrivateKeyEntry((PrivateKey) privateKey, chain);
    return entry;
  }

  /**
   * Gets a private entry associated with the alias, or throws an exception if the
   * identity could not be found.
   */
  public PrivateKeyEntry getPrivateKeyEntry(final String alias) {
    final KeyStore.Entry entry = getStore().getEntry(alias);
    // A missing alias throws ExIdentityNotFound. A non-private-key entry throws
    // ExIdentityInvalidType.
    if (entry == null) {
      throw new ExIdentityNotFound(alias);
    }

    if (!(entry instanceof PrivateKeyEntry)) {
      // identity with the given alias is not a private key entry
      throw new ExIdentityInvalidType(alias, entry);
    }

    return (PrivateKeyEntry) entry;
  }

  /**
   * Locates a certificate that matches existing and returns its alias.
   */
  public String findAlias(X509Certificate[] chain) {
    // Only chain[0] is compared. An empty chain throws ArrayIndexOutOfBoundsException.
    final X509Certificate default_ = chain[0];
    List result = new ArrayList();
    final Enumeration aliases = getStore().getAliases();
    String alias;
    X509Certificate existing;

    while (aliases.hasMoreElements()) {
      alias = (String) aliases.nextElement();
      // Aliases without a certificate are skipped.
      existing = getStore().getCertificate2(alias);

      if (existing != null && this.matcher.matches(existing, default_)) {
        result.add(alias);
      }
    }

    // No match returns null. Exactly one match returns its alias. Several matches throw with the
    // full list of aliases.
    if (result.isEmpty()) {
      return null;
    } else if (result.size() > 1) {
      throw new ExIdentityMultipleFound(result);
    }

    return (String) result.get(0);
  }
}
