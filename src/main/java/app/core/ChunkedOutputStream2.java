/*
 * Encodes writes in the same chunk format that ChunkedInputStream2 decodes: each write becomes one
 * chunk, a 4-byte length from ByteCodec followed by the bytes, and close appends a -1 length as
 * the end marker.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream2 extends OutputStream
{
  private volatile OutputStream out;
  private byte[] headerBuffer = new byte[4];

  public ChunkedOutputStream2(OutputStream out) {
    this.out = out;
  }

  /**
   * out becomes null once closed; it is read once into a local so the check and the write use the
   * same reference.
   */
  private OutputStream getOpenStream() throws IOException {
    OutputStream os = this.out;
    if (os == null) {
      throw new IOException("Stream has been closed");
    }
    return os;
  }

  @Override
  public final void write(int b)
    throws IOException
  {
    // Each single byte becomes its own chunk, 5 bytes in the output.
    OutputStream os = getOpenStream();
    writeChunkHeader(os, 1);
    os.write(b);
  }

  @Override
  public final void write(byte[] buffer, int start, int limit)
    throws IOException
  {
    OutputStream os = getOpenStream();
    writeChunkHeader(os, limit);
    os.write(buffer, start, limit);
  }

  private void writeChunkHeader(OutputStream os, int i) throws IOException {
    ByteCodec.writeInt(this.headerBuffer, 0, i);
    os.write(this.headerBuffer);
  }

  @Override
  public final void close()
    throws IOException
  {
    // The end marker is written only once, since out is nulled after closing.
    if (this.out != null) {
      writeChunkHeader(this.out, -1);
      this.out.close();
      this.out = null;
    }
  }
}
