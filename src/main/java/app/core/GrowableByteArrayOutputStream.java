/*
 * In-memory output stream whose public buffer and count fields expose the written bytes directly;
 * the array grows by at least 32 bytes when more room is needed.
 */
package app.core;

import java.io.OutputStream;

public final class GrowableByteArrayOutputStream extends OutputStream
{
  public byte[] buffer;
  public int count;

  public GrowableByteArrayOutputStream(int initialSize)
  {
    // -1 selects the default size of 32.
    if (initialSize == -1) {
      
      initialSize = 32;
    }
    
    this.buffer = new byte[initialSize];
    this.count = 0;
  }

  @Override
  public final void write(int b) {
    
    if (this.count == this.buffer.length) {
      
      grow(32);
    }

    this.buffer[this.count++] = ((byte)b);
  }

  @Override
  public final void write(byte[] data, int offset, int length) {
    
    // Grows by the shortfall or 32, whichever is larger: count 30 with 10 more bytes in a 32-byte
    // buffer grows by 32 to 64.
    if (this.count + length >= this.buffer.length) {
      
      int incSize = (this.count + length) - this.buffer.length;
      if (incSize < 32) {
        incSize = 32;
      }
      
      grow(incSize);
    }
    
    System.arraycopy(data, offset, this.buffer, this.count, length);
    this.count += length;
  }

  private void grow(int incSize)
  {
    byte[] nb = new byte[this.buffer.length + incSize];
    System.arraycopy(this.buffer, 0, nb, 0, this.buffer.length);
    this.buffer = nb;
  }
}
