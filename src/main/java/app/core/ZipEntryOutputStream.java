/*
 * Writes one archive entry's data to an underlying stream, optionally compressing it with a
 * Deflater, while keeping a CRC-32 of the uncompressed bytes and two byte counters. It also writes
 * length-prefixed strings and ints and longs encoded by ByteCodec, all through one shared scratch
 * buffer. Package-visible fields let surrounding archive code turn compression on, set a length
 * limit and read the counters.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class ZipEntryOutputStream
  extends OutputStream
{

  OutputStream  out;
  Deflater      deflater;
  boolean       deflating;
  /**
   * -1 means no limit; otherwise entryBytes may never exceed this value.
   */
  long          declaredLength;
  /**
   * Counts the uncompressed entry bytes accepted, which is the figure checked against
   * declaredLength.
   */
  long          entryBytes;
  CRC32         crc;
  /**
   * Counts the bytes actually sent to out, including encoded ints, strings and compressed output;
   * setOffset resets it.
   */
  long          written;

  /**
   * 1024-byte scratch area shared by writeInt, writeLong, write(int) and the deflate output loop.
   */
  private byte[]  buffer;


  public ZipEntryOutputStream(OutputStream out, int compressionLevel)
  {
    this.out = out;
    this.declaredLength = -1;
    this.written        = 0;
    this.crc            = new CRC32();

    // Level 0 means the entry is stored without compression
    if (compressionLevel == 0)
    {
      this.deflater = null;
      this.deflating = false;
    }
    else
    {
      this.deflater = new java.util.zip.Deflater(compressionLevel);
      // Compression starts off even when a Deflater exists; it begins only once deflating is set.
      this.deflating = false;
    }
    this.buffer = new byte[1024];
  }

  public final void writeInt(int value)
    throws IOException
  {
    int length = ByteCodec.writeInt(this.buffer, 0, value);
    this.out.write(this.buffer, 0, length);
    this.written += length;
  }

  public final boolean usesZip64()
  {
    return (this.out instanceof SeekableOutputStream)
      ? ((SeekableOutputStream)this.out).isSeekable()
      : false;
  }

  /**
   * Valid only when out is a SeekableOutputStream, since the cast throws otherwise. written is
   * moved to the new position so later counts stay relative to the start of the stream.
   */
  public final void setOffset(long offset)
    throws IOException
  {
    ((SeekableOutputStream)this.out).seek2(offset);
    this.written = offset;
  }

  public final void writeString(String s)
    throws IOException
  {
    // A null string is written as length 0 with no bytes, the same as an empty string.
    if (s == null)
    {
      writeInt(0);
      return;
    }

    // The length prefix counts UTF-8 bytes, not chars, so "é" is written with length 2.
    byte[] bytes = s.getBytes("UTF-8");
    writeInt(bytes.length);
    if (bytes.length > 0)
    {
      this.out.write(bytes, 0, bytes.length);
      this.written += bytes.length;
    }
  }

  public final void writeLong(long value)
    throws IOException
  {
    int length = ByteCodec.writeLong(this.buffer, 0, value);
    this.out.write(this.buffer, 0, length);
    this.written += length;
  }

  @Override
  public final void write(int b)
    throws IOException
  {
    this.buffer[0] = (byte) b;
    write(this.buffer, 0, 1);
  }

  long flushDeflater()
    throws IOException
  {
    long    t = 0;
    // Drains compressed output in buffer-sized chunks until deflate returns 0, and returns the
    // number of compressed bytes written.
    int     len = this.deflater.deflate(this.buffer, 0, this.buffer.length);
    while (len > 0)
    {
      this.out.write(this.buffer, 0, len);
      this.written += len;
      t += len;
      len = this.deflater.deflate(this.buffer, 0, this.buffer.length);
    }
    return t;
  }

  @Override
  public final void write(byte[] bytes, int off, int len)
    throws IOException
  {
    if (len == 0)
      return;
    // The limit check runs before the CRC and counters change, so a rejected write leaves them
    // untouched. With declaredLength 100 and entryBytes 90, a 20-byte write throws because 110 >
    // 100.
    if ((this.declaredLength != -1) && ((this.entryBytes + len) > this.declaredLength))
    {
      throw new IOException("Attempt to write past the declared length for archive entry - declared length is: " + this.declaredLength);
    }

    this.crc.update(bytes, off, len);
    if (this.deflating)
    {
      this.deflater.setInput(bytes, off, len);
      flushDeflater();
      // written was already advanced inside flushDeflater by the compressed size, while entryBytes
      // grows by the uncompressed length.
      this.entryBytes += len;
      return;
    }

    this.out.write(bytes, off, len);
    this.entryBytes += len;
    this.written += len;
  }

  @Override
  public final void close()
    throws IOException
  {
    // Closes only the underlying stream.
    this.out.close();
  }
}
