/*
 * Wraps a seekable stream and feeds every byte actually read into a Checksum, also counting the
 * bytes read; position, available, remaining and length come straight from the wrapped stream.
 */
package app.core;

import java.io.IOException;
import java.util.zip.Checksum;

public class CheckedInputStream extends SeekableInputStream
{
  private SeekableInputStream source;
  public Checksum checksum;
  private long bytesRead;
  private boolean closeUnderlying;

  public CheckedInputStream(SeekableInputStream source, Checksum checksum)
  {
    this.source = source;
    this.closeUnderlying = true;

    this.checksum = checksum;
  }

  @Override
  public final long getPosition() throws IOException {
    return this.source.getPosition();
  }

  @Override
  public int read(byte[] buffer, int start, int limit)
    throws IOException
  {
    int bytesRead = this.source.read(buffer, start, limit);

    // At end of stream (-1) the checksum and count are left alone; only the bytes returned are
    // checksummed.
    if (bytesRead != -1) {
      
      this.checksum.update(buffer, start, bytesRead);
      this.bytesRead += bytesRead;
    }

    return bytesRead;
  }

  @Override
  public int read() throws IOException {
    int b = this.source.read();

    if (b != -1) {
      
      this.checksum.update((byte)b);
      this.bytesRead += 1L;
    }

    return b;
  }

  @Override
  public int available() throws IOException {
    return this.source.available();
  }

  @Override
  public final long remaining() {
    return this.source.remaining();
  }

  @Override
  public final long length() {
    return this.source.length();
  }

  @Override
  public void close() throws IOException {
    // The flag is set true in the constructor, so closing reaches the wrapped stream.
    if (this.closeUnderlying)
      this.source.close();
  }
}
