/*
 * Seekable, random-access input over a whole byte array, with a read position between start (set
 * to 0) and the array length.
 */
package app.core;

import java.io.IOException;

public final class ByteArrayArcInput extends SeekableInputStream
{
  private byte[] data;
  private int start;
  private int position;
  private int limit;

  public ByteArrayArcInput(byte[] data)
  {
    this.data = data;
    this.position = 0;
    this.start = 0;
    this.limit = data.length;
  }

  @Override
  public final boolean isRandomAccess() {
    return true;
  }

  @Override
  public final long seek(long offset) {
    // Valid offsets run from 0 to limit-1, so seeking exactly to the end is rejected; sneakyThrow
    // lets the IOException escape a method that declares none.
    if ((offset < 0L) || (offset >= this.limit)) {
      throw sneakyThrow(new IOException("Attempt to seek past end of binary stream: seeking to pos " + offset + ", when maxmimum position is: " + (this.limit - 1)));
    }

    this.position = (this.start + (int)offset);

    return this.position;
  }

  @Override
  public final long getPosition() {
    return this.position;
  }

  @Override
  public final int available() {
    return this.limit - this.position;
  }

  @Override
  public final int read() {
    if (this.position == this.limit) {
      return -1;
    }

    int b = this.data[(this.position++)];

    // Converts the signed byte to the 0-255 range: byte -1 becomes 255.
    if (b < 0) {
      b += 256;
    }

    return b;
  }

  @Override
  public final int read(byte[] buffer, int offset, int length) {
    // Returns -1 only at the end; otherwise copies the smaller of length and the bytes left, so a
    // request for 10 bytes with 4 left copies 4.
    if (this.position == this.limit) {
      return -1;
    }

    int max = available();
    int numToRead = length;

    if (length > max) {
      numToRead = max;
    }

    System.arraycopy(this.data, this.position, buffer, offset, numToRead);
    this.position += numToRead;
    return numToRead;
  }

  @Override
  public final long skip(long count) {
    // Clamps the count to the bytes left and returns the amount actually skipped: skipping 10 with
    // 3 left moves 3.
    long max = available();
    if (count > max) {
      count = max;
    }

    this.position = (int)(this.position + count);

    return count;
  }

  @Override
  public final long remaining() {
    return available();
  }

  @Override
  public final long length() {
    return this.limit;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
