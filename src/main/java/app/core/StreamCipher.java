package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides stream-to-stream encryption.
 */
public final class StreamCipher
{
  /**
   * Process data from the input stream with the password based cipher
   * and write the result to the output stream.
   * 
   * @throws IOException on I/O error - read or write.
   */
  public static void encrypt(
    int mode, char[] password, InputStream in, OutputStream out )
    throws IOException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher = createCipherFromPassword( CIPHER_PBE, mode, password, null );
    if ( mode == Cipher.ENCRYPT_MODE )
      switch (CIPHER_PBE) {
        case CIPHER_KEY16: // no break;
        case CIPHER_DIGEST: // no break;
        case CIPHER_KEY24:
          byte[] iv = cipher.getIV();
          byte[] sizebuf = new byte[2];
          if ( iv == null ) {
            ByteUtil.writeUnsignedShort( sizebuf, 0, 0 );
          } else { // write IV length and IV
            ByteUtil.writeUnsignedShort( sizebuf, 0, iv.length );
            out.write( sizebuf );
            out.write( iv );
          }
          break;
        case CIPHER_PBE: break;
      }
    int num;
    byte[] buffer = new byte[4096];
    while( (num = in.read( buffer )) != -1 ) {
      if ( num > 0 ) {
        byte[] data = cipher.update( buffer, 0, num );
        if ( data != null ) out.write( data );
      }
    }
    byte[] data = cipher.doFinal();
    if ( data != null ) out.write( data );
  }

  /**
   * Create a decryption cipher from the given key bytes.
   * 
   * @param cipherType one of CIPHER_XXX key based ciphers.
   * @param opmode unused, the cipher is always created in Cipher.DECRYPT_MODE.
   * @param data key bytes to use.
   * @param iv iv to use.
   * 
   * @return Cipher instance
   */
  public static Cipher createCipherFromKey( int cipherType, int opmode, byte[] data, byte[] iv ) {
    try {
      switch (cipherType) {
        case CIPHER_KEY16: return createCipherEngine( cipherType, Cipher.DECRYPT_MODE, data, iv ).getCipher();
        case CIPHER_KEY24: return createCipherEngine( cipherType, Cipher.DECRYPT_MODE, data, iv ).getCipher();
        case CIPHER_DIGEST: return createCipherEngine( cipherType, Cipher.DECRYPT_MODE, data, iv ).getCipher();
        default: throw new Exception( "Unsupported cipher type: " + cipherType );
      }
    } catch (Throwable th) { throw rethrow( th ); }
  }
  /**
   * Create cipher from the given password chars.
   * 
   * @param cipherType one of CIPHER_XXX ciphers.
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param chars password chars to use.
   * @param iv custom iv set, or <code>null</code> to generate it randomly (during encryption).
   * 
   * @return Cipher instance
   */
  public static Cipher createCipherFromPassword( int cipherType, int opmode, char[] chars, byte[] iv ) {
    try {
      switch (cipherType) {
        case CIPHER_PBE: return createPbeCipher( opmode, chars );
        case CIPHER_KEY16: return createCipherEngine( cipherType, opmode, toBigEndianBytes(chars), iv ).getCipher();
        case CIPHER_KEY24: return createCipherEngine( cipherType, opmode, toBigEndianBytes(chars), iv ).getCipher();
        case CIPHER_DIGEST: return createCipherEngine( cipherType, opmode, toBigEndianBytes(chars), iv ).getCipher();
        default: throw new Exception( "Unsupported cipher type: " + cipherType );
      }
    } catch (Throwable th) { throw rethrow( th ); }
  }

  /**
   * Create cipher session from the given password bytes.
   * 
   * @param cipherType one of CIPHER_XXX key based ciphers.
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param bytes password bytes to use
   * @param iv custom iv set, or <code>null</code> to generate it randomly (during encryption).
   * 
   * @return CipherSession instance
   */
  public static CipherSession createCipherEngine( int cipherType, int opmode, byte[] bytes, byte[] iv ) {
    try {
      switch (cipherType) {
        case CIPHER_KEY16: return createKey16Cipher( opmode, bytes, iv );
        case CIPHER_KEY24: return createKey24Cipher( opmode, bytes, iv );
        case CIPHER_DIGEST: return createDigestCipher( opmode, bytes, iv );
        default: throw new Exception( "Unsupported cipher type: " + cipherType );
      }
    } catch (Throwable th) { throw rethrow( th ); }
  }
  /**
   * Create password based cipher.
   * 
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param chars password chars to use.
   * 
   * @return Cipher instance
   */
  private static Cipher createPbeCipher( int opmode, char[] chars ) 
  throws InvalidAlgorithmParameterException, InvalidKeyException, 
    NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
    PBEParameterSpec ps = new PBEParameterSpec(SALT_DATA, ITERATION_COUNT);
    PBEKeySpec pbeKeySpec = new PBEKeySpec( chars, SALT_DATA, ITERATION_COUNT, 112 );
    SecretKeyFactory keyFac = SecretKeyFactory.getInstance( CipherSession.algorithmName(PBE_CHARS) ); 
    SecretKey pbeKey = keyFac.generateSecret( pbeKeySpec );
    
    Cipher c = Cipher.getInstance( CipherSession.algorithmName(PBE_CHARS) );
    c.init( opmode, pbeKey, ps );      
    return c;
  }
  /**
   * Create cipher session keyed with the last 24 bytes of the password digest.
   * 
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param key password bytes to use.
   * @param iv iv to use, or <code>null</code> to generate 8 random bytes (during encryption).
   * 
   * @return CipherSession instance
   */
  private static CipherSession createKey24Cipher( int opmode, byte[] key, byte[] iv ) 
  throws InvalidAlgorithmParameterException, InvalidKeyException, 
    NoSuchAlgorithmException, NoSuchPaddingException
  {    
    if ( opmode == Cipher.ENCRYPT_MODE && iv == null ) iv = RandomBytes.randomBytes(8);
    
    MessageDigest keydigest = MessageDigest.getInstance(CipherSession.algorithmName(new char[] {}));
    keydigest.update( key );
    byte[] demandedKey = keydigest.digest();
    
    // use only the last 24 bytes of the digest as key
    byte[] keybuf = new byte[24];
    System.arraycopy( demandedKey, demandedKey.length - keybuf.length, keybuf, 0, keybuf.length );
    
    SecretKeySpec secretkey = new SecretKeySpec( keybuf, CipherSession.algorithmName(new char[] {}) );
    Cipher c = Cipher.getInstance(CipherSession.algorithmName(new char[] {}));
    c.init( opmode, secretkey, new IvParameterSpec(iv) );
    return new CipherSession( c, opmode, secretkey );
  }
  public final static boolean isCipherSupported() {
    try {
      createDigestCipher( Cipher.ENCRYPT_MODE, new byte[16], null );
      return true;
    } catch (java.security.InvalidKeyException ignore) {
      return false;
    } catch (Throwable th) {
      return false;
    }
  }
  /**
   * Create cipher session keyed with the last 16 bytes of the password digest.
   * 
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param key password bytes to use.
   * @param iv iv to use, or <code>null</code> to generate 16 random bytes (during encryption).
   * 
   * @return CipherSession instance
   */
  private static CipherSession createKey16Cipher(int opmode, byte[] key, byte[] iv ) 
  throws InvalidAlgorithmParameterException, InvalidKeyException, 
    NoSuchAlgorithmException, NoSuchPaddingException
  {
    if ( opmode == Cipher.ENCRYPT_MODE && iv == null ) iv = RandomBytes.randomBytes(16);
    
    MessageDigest keydigest = MessageDigest.getInstance(CipherSession.algorithmName(new char[] {}));
    keydigest.update( key );
    byte[] demandedKey = keydigest.digest();
    
    // use only the last 16 bytes of the digest as key
    byte[] keybuf = new byte[16];
    System.arraycopy( demandedKey, demandedKey.length - keybuf.length, keybuf, 0, keybuf.length );
    
    SecretKeySpec secretkey = new SecretKeySpec( keybuf, CipherSession.algorithmName(new char[] {}) );
    Cipher c = Cipher.getInstance(CipherSession.algorithmName(new char[] {}));
    c.init( opmode, secretkey, new IvParameterSpec(iv) );
    return new CipherSession( c, opmode, secretkey );
  }

  /**
   * Create cipher session keyed with the whole password digest.
   * 
   * @param opmode one of Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * @param key password bytes to use.
   * @param iv iv to use, or <code>null</code> to generate 16 random bytes (during encryption).
   * 
   * @return CipherSession instance
   */
  private static CipherSession createDigestCipher( int opmode, byte[] key, byte[] iv ) 
  throws InvalidAlgorithmParameterException, InvalidKeyException, 
    NoSuchAlgorithmException, NoSuchPaddingException
  {
    if ( opmode == Cipher.ENCRYPT_MODE && iv == null ) iv = RandomBytes.randomBytes(16);
    
    MessageDigest km = MessageDigest.getInstance(CipherSession.algorithmName(new char[] {}));
    km.update( key );
    byte[] dk = km.digest();
    SecretKeySpec key2 = new SecretKeySpec( dk, CipherSession.algorithmName(new char[] {}) );
    
    Cipher c = Cipher.getInstance(CipherSession.algorithmName(new char[] {}));
    c.init( opmode, key2, new IvParameterSpec(iv) );
    return new CipherSession( c, opmode, key2 );
  }
  
  private static byte[] toBigEndianBytes( char[] chars ) {
    byte[] data = new byte[ chars.length << 1 ];
    int pos = 0;
    for (int i = 0; i < chars.length; i++) {
      pos = ByteUtil.writeShort( data, pos, (short) chars[i] );
    }
    return data;
  }

  /** Throws the given throwable without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }

  // Algorithm definitions -------------------------------------------------
  /**
   * Supported cipher types.
   */
  private final static int
    CIPHER_PBE = 4,
    CIPHER_KEY16 = 2,
    CIPHER_KEY24 = 3,
    CIPHER_DIGEST = 1;

  private static byte[] 
    SALT_DATA = new byte[] {};
  
  private final static int 
    ITERATION_COUNT = 10000;
  
  private static char[] 
    PBE_CHARS = new char[] {};

}
