package app.core;

import arc.encrypt.Encrypt;
import arc.network.secure.ExKeyStoreProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The keystore file is either plain or starts with an encryption header. With an encryptionKey
 * set, save always writes the header and then an encrypted body.
 */
public final class EncryptedFileKeyStore extends KeyStoreManager  {
  private final String type;
  private final File file;
  private PasswordSource password;
  private PasswordSource encryptionKey;
  private java.security.KeyStore keyStore;

  public EncryptedFileKeyStore(String type, final File file, PasswordSource password, PasswordSource encryptionKey) {
    this.type = type;
    this.file = file;
    this.password = password;
    this.encryptionKey = encryptionKey;
  }

  @Override
  final
  public synchronized java.security.KeyStore getKeyStore() {
    // The store is loaded once on first use. The method is synchronized so concurrent callers
    // share a single load.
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
          // Returns either the raw file stream or a decrypting stream, depending on the header.
          InputStream input = findMaxNumericAlias();
          try {
            // file exists, the keystore must be loaded
            if (this.password == null) {
              keyStore.load(input, null);
            } else {
              keyStore.load(input, this.password.getChars());
            }
          } finally {
            // The stream is closed even when loading fails. Any failure is wrapped in
            // ExKeyStoreProblem.
            input.close();
          }
        } else {
          // make an empty KeyStore
          FileUtils.createParentDirectories(this.file);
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

  private InputStream findMaxNumericAlias() throws IOException {
    try {
      InputStream inStream = new FileInputStream(this.file);
      // Without an encryption key the file is read as-is and the header is never looked at.
      if (this.encryptionKey == null) return inStream;

      // KeyStore stream is encrypted
      // read the cipher info to recreate cipher instance
      byte[] iv,  buffer = new byte[32];

      // read encrypted magic number
      Utils.readFully(inStream, buffer);
      long n = ByteCodec.readLong(buffer, 0);
      // Without the marker the file is taken as a plain store. It is reopened because 32 bytes
      // have already been consumed.
      if (n != 588368752808815617L) {
        // not encrypted - reopen the file as a plain KeyStore input stream
        inStream.close();
        return new FileInputStream(this.file);
      }
      ByteCodec.readInt(buffer, 8); // file version
      int mode = ByteCodec.readInt(buffer, 12); // cipher info
      // read extra params, if any
      iv = new byte[ByteCodec.readInt(buffer, 16)];
      Utils.readFully(inStream, iv);

      // init the stream
      return new CipherInputStream(inStream, StreamCipher.createCipherFromPassword(mode, Cipher.DECRYPT_MODE, this.encryptionKey.getChars(), iv));

    } catch (FileNotFoundException fx) {
      throw new ExKeyStoreProblem(
              String.format("Could not open KeyStore file %s, "
              + "Please check if you have set required permission to access the file.",
              this.file), fx);
    }
  }

  @Override
  final
  public void save() {
    try {
      // The store is loaded before the file is opened for writing, since opening truncates it.
      getKeyStore();
      // The header, if any, is written before the keystore body.
      OutputStream outStream = createPasswordProtection();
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

  private OutputStream createPasswordProtection() throws IOException {
    try {
      // Opening the output stream truncates any existing file.
      OutputStream outStream = new FileOutputStream(this.file);
      try {
        if (this.encryptionKey == null) return outStream;

        // generate some extra params - cipher mode for now
        int mode = Encrypt.getCipherMode();
        // write encryption header, magic number + version + extra params
        byte[] buffer = new byte[32];
        int index = 0;
        index = ByteCodec.writeLong(buffer, index, 588368752808815617L);
        // The version field is written as 1.
        index = ByteCodec.writeInt(buffer, index, 1L);
        index = ByteCodec.writeInt(buffer, index, mode);
        EncryptingOutputStream result = new EncryptingOutputStream(mode, outStream, this.encryptionKey.getChars());
        // The IV is taken from the cipher after the encrypting stream is created. The header
        // itself goes to the raw stream, before any encrypted bytes.
        byte[] iv = result.cipher.getIV();
        // A null IV is recorded as length 0 and no IV bytes follow.
        ByteCodec.writeInt(buffer, index, iv == null ? 0 : (long) iv.length);
        outStream.write(buffer);

        if (iv != null) {
          outStream.write(iv);
        }

        // done with header, use crypted stream as output
        return result;
      } catch (Throwable x) {
        // close the stream on failure
        outStream.close();
        // The file stream is closed before rethrowing, so a failed header write does not hold the
        // file open.
        throw x;
      }
    } catch (FileNotFoundException fx) {
      throw new ExKeyStoreProblem(
              String.format("Could not open KeyStore file %s, "
              + "Please check if you have set required permission to access the file.",
              this.file), fx);
    }
  }
}
