/*
 * File-backed key store fixed to the "jks" KeyStore type.
 */
package app.core;

import java.io.File;

public final class JksFileKeyStore extends FileKeyStore {

  public JksFileKeyStore(final File file, PasswordSource password) {
    super("jks", file, password);
  }
}
