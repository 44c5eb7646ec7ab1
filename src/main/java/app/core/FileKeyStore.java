/*
 * Backs a java.security.KeyStore with a file. The store is created lazily on first access: it is
 * loaded from the file if the file exists and started empty otherwise. getKeyStore caches that one
 * instance, so every later read and save works on the same in-memory store, and save writes it
 * back whole. Load and save failures are wrapped as ExKeyStoreProblem.
 */
package app.core;

import arc.network.secure.ExKeyStoreProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileKeyStore extends KeyStoreManager {
  private final String type;
  private final File file;
  private PasswordSource password;
  private java.security.KeyStore keyStore;

  public FileKeyStore(String type, final File file, PasswordSource password) {
    this.type = type;
    this.file = file;
    this.password = password;
  }

  @Override
  final
  public synchronized java.security.KeyStore getKeyStore() {
    // synchronized makes concurrent first callers share a single created instance instead of each
    // building one.
    if (this.keyStore == null) {
      this.keyStore = createKeyManager();
    }
    return this.keyStore;
  }

  private java.security.KeyStore createKeyManager() {
    try {
      java.security.KeyStore keyStore = java.security.KeyStore.getInstance(this.type);

      // special case, if file is null just initialize an empty store and return it
      if (this.file == null) {
        keyStore.load(null, null);
      } else {
        if (FileUtils.exists(this.file)) {
          InputStream input = new FileInputStream(this.file);
          try {
            // file exists, the keystore must be loaded
            if (this.password == null) {
              keyStore.load(input, null);
            } else {
              // With a null password the store is loaded without a password for its integrity
              // check.
              keyStore.load(input, this.password.getChars());
            }
          } finally {
            input.close();
          }
        } else {
          // make an empty KeyStore
          FileUtils.createParentDirectories(this.file);
          // Parent directories are created now so that a later save can open the file for writing.
          keyStore.load(null, null);
        }
      }
      return keyStore;
    } catch (Throwable ex) {
      throw new ExKeyStoreProblem("Could not load KeyStore", ex);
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
      // The store is loaded before the file is opened for writing, since opening truncates it.
      getKeyStore();
      OutputStream outStream = new FileOutputStream(this.file);
      try {
        if (this.password != null) {
          getKeyStore().store(outStream, this.password.getChars());
        } else {
          getKeyStore().store(outStream, null);
        }
      } finally {
        outStream.close();
      }
    } catch (Throwable ex) {
      throw new ExKeyStoreProblem("Could not save KeyStore", ex);
    }
  }
}
