/*
 * Writes through to an output stream and updates a Checksum with the same bytes, after each write
 * succeeds.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;

public final class CheckedOutputStream extends OutputStream
{
  private OutputStream out;
  private Checksum checksum;

  public CheckedOutputStream(OutputStream out, Checksum checksum)
  {
    this.out = out;
    this.checksum = checksum;
  }

  @Override
  public final void write(int b)
    throws IOException
  {
    this.out.write(b);
    // The checksum is updated after the write, so a write that throws leaves the checksum
    // unchanged.
    this.checksum.update(b);
  }

  @Override
  public final void write(byte[] buffer, int start, int length)
    throws IOException
  {
    this.out.write(buffer, start, length);
    this.checksum.update(buffer, start, length);
  }

  @Override
  public final void close()
    throws IOException
  {
    this.out.close();
  }
}
