package app.core;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * This input stream class is used to decrypt content on the fly.
 */
public abstract class DecryptingInputStream extends InputStream
{
  /**
   * Construct this input stream.
   * 
   * @param password decryption password to use, or null if password is not set.
   */
  public DecryptingInputStream(byte[] password) {
    super();
    this.password = password;
  }
  
  // Private data ---------------------------------------------------
  private CipherSession cipher = null;
  /** Decryption password */
  private byte[] password;
  /** One byte buffer for read() */
  private byte singleByte[] = new byte[1];
  /** Raw data buffer  */
  private byte[] buffer = new byte[16384];
  /** Pending decrypted data */
  private byte[] pending = null;
  /** Offset of the decrypted data */
  private int pendingOffset;
  /** Number of bytes read or skipped */
  private long position;
  private int mode;
  
  // Public methods -------------------------------------------------
  /** 
   * Init cipher this stream should use.
   * 
   * @param cipherType cipher type to use for decryption.
   * @param salt stream salt or null if no salt is to be used.
   * @throws IOException if cipher could not be created, or password was not set. 
   */
  public final void initCipher(int cipherType, byte[] salt) throws IOException {
    if ( cipher == null ) {
      if ( password == null ) throw new IOException("Decryption password is not known");
      try { this.mode = cipherType;
        cipher = StreamCipher.createCipherEngine( this.mode, Cipher.DECRYPT_MODE, password, salt );
      } catch (Throwable e) { throw new IOException(e); }
    }
    cipher.prepare();
  }
  
  /**
   * Return password bytes or null if password is not set.
   * @return <code>byte[]</code> password bytes, or null if password is not set.
   */
  protected final byte[] getPassword() { return password; }
  
  /**
   * Returns the length of the underlying source, or -1 if it is not known.
   * Pending decrypted data is skipped directly only when the length is known.
   * 
   * @return source length, or -1.
   */
  protected abstract long getSourceLength() throws IOException;
  
  /**
   * @param n size to skip.
   * @return number of bytes skipped.
   * @throws IOException on skip error.
   */
  @Override
  public long skip(long n) throws IOException {
    boolean knownLength;
    if ( getSourceLength() != -1 ) {
      switch (mode) {
        case 1:
        case 2: knownLength = true; break;
        default: knownLength = false; break;
      }
    } else {
      knownLength = false;
    }
    if (!knownLength) { // cannot use skip
      return super.skip(n);
    }
    long bytesToSkip = n;
    if ( pending != null ) { // discard the remaining data right away
      int remaining = pending.length - pendingOffset;
      if ( n <= remaining ) { // skip only partial if possible...
        pendingOffset += n;
        position += n;
        if ( pendingOffset == pending.length ) pending = null;
        return n;
      } else if ( pendingOffset < pending.length ) {
        bytesToSkip = n - remaining; 
        position += remaining;
        pending = null;
      }
    }
    long actual = super.skip( bytesToSkip );
    if ( actual == -1 ) 
      return n - bytesToSkip; 
    else
      return n - (bytesToSkip - actual);
  }
  
  /**
   * Return next decrypted byte from this input stream.
   * @return next byte from stream, or <code>-1</code> on end of stream.
   */
  @Override
  public int read() throws IOException { 
    int size = read(singleByte, 0, singleByte.length) ;
    if ( size != 1 ) return -1;
    int val = singleByte[0];
    if ( val < 0 ) val += 256;
    return val;
  }
  
  /**
   * Read decrypted bytes into the given buffer.
   * 
   * @param a buffer to write data to.
   * @return number of bytes read.
   */
  @Override
  public int read(byte[] a, int offset, int size) throws IOException {
    int nextRead = size;
    while ( nextRead > 0 ) {
      int num = readChunk(a, offset, nextRead);
      if ( num == -1 ) return (nextRead == size)? -1 : size - nextRead; 
      if ( num == 0 ) return size - nextRead; // end of chunk...
      nextRead -= num;
      offset += num;
      position += num;
    }
    return size;
  }

  private int readChunk(byte[] a, int offset, int size) throws IOException {
    try {
      if ( pending == null ) {
        int num = readRaw(buffer);
        if ( num == -1 ) {
          pending = cipher.finish();
          pendingOffset = 0;
        } else if ( num == 0 ) {
          return 0;
        } else {
          pending = cipher.update(buffer, 0, num);
          // No output yet (the cipher holds the bytes back): read more raw data.
          if ( pending.length == 0 ) { pending = null; return readChunk(a, offset, size); }
          pendingOffset = 0;
        }
      }
    } catch (Throwable e) { throw new IOException( e ); }
    if ( pending == null || pending.length == 0 ) return -1;
    int nextSize = size; 
    if ( size > pending.length - pendingOffset ) nextSize = pending.length - pendingOffset;
    System.arraycopy(pending, pendingOffset, a, offset, nextSize);
    pendingOffset += nextSize;
    if ( pendingOffset == pending.length ) pending = null;
    return nextSize;
  }
  /**
   * Read raw (encrypted) data into the given buffer.
   * @param a destination buffer.
   * @return number of bytes read into the given buffer, or -1 at the end.
   */
  protected abstract int readRaw(byte[] a) throws IOException;
  /**
   * Called on stream close. Implementation should close the underlying stream.
   */
  protected abstract void closeSource();

  /**
   * Close the decrypting input stream and the underlying input stream.
   */
  @Override
  public void close() { closeSource(); }
}
