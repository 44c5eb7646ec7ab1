package app.core;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts what is written with a cipher made from a password; the cipher is kept so that its IV
 * can be stored ahead of the encrypted data.
 */
public final class EncryptingOutputStream extends CipherOutputStream {
  public final Cipher cipher;

  public EncryptingOutputStream(int mode, OutputStream out, char[] password) {
    this(out, StreamCipher.createCipherFromPassword(mode, Cipher.ENCRYPT_MODE, password, null));
  }

  private EncryptingOutputStream(OutputStream out, Cipher cipher) {
    super(out, cipher);
    this.cipher = cipher;
  }
}
