/*
 * Keeps a KeyStore of the given type only in memory, created empty on first access and shared by
 * later calls.
 */
package app.core;

import arc.network.secure.ExKeyStoreProblem;

import java.security.KeyStore;

/**
 * KeyStore stored in memory, never persisted.
 */
public final class MemoryKeyStore extends KeyStoreManager {
  private final String type;
  /**
   * The password source is a ZCharSource created here, and it is the only password this store
   * reports.
   */
  private PasswordSource password = new ZCharSource();
  private KeyStore keyStore;

  public MemoryKeyStore(String type) {
    this.type = type;
  }

  @Override
  final
  public synchronized KeyStore getKeyStore() {
    if (this.keyStore == null) {
      this.keyStore = createKeyManager();
    }
    return this.keyStore;
  }

  /**
   * Creates a new, empty key store.
   */
  private java.security.KeyStore createKeyManager() {
    try {
      // A type that no installed provider offers ends up as ExKeyStoreProblem.
      java.security.KeyStore keyStore = java.security.KeyStore.getInstance(this.type);

      // initialize an empty KeyStore
        keyStore.load(null, null);
      return keyStore;
    } catch (Exception x) {
      throw new ExKeyStoreProblem("Could not open KeyStore", x);
    }
  }

  @Override
  final
  protected PasswordSource getPasswordSource() {
    return this.password;
  }

  @Override
  final
  public void save() {
    try {
      // no storage option here
      getKeyStore().store(null, null);
    } catch (Exception ex) {
      throw new ExKeyStoreProblem("Could not save KeyStore", ex);
    }
  }
}
