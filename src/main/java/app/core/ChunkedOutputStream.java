/*
 * Encodes bytes in HTTP chunked form: each write becomes one chunk made of the hex length, CRLF,
 * the data and CRLF. close sends the zero-size final chunk and then closes the destination.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends OutputStream {
  private OutputStream out;

  private static final byte[] CRLF = "\r\n".getBytes();

  public ChunkedOutputStream(OutputStream destination) {
    out = null;
    out = destination;
  }

  @Override
  public final void write(int b) throws IOException {
    // Each single byte goes out as its own chunk, so writing 'A' emits 1\r\nA\r\n.
    write(new byte[] {(byte)b}, 0, 1);
  }

  @Override
  public final void write(byte b[], int offset, int len) throws IOException {
    // An empty chunk would read as the end marker, so zero-length writes send nothing.
    if (len == 0) {
      return;
    }
    writeChunkHeader(len);
    this.out.write(CRLF, 0, CRLF.length);
    this.out.write(b, offset, len);
    this.out.write(CRLF, 0, CRLF.length);
  }

  @Override
  public final void flush() throws IOException {
    this.out.flush();
  }

  @Override
  public final void close() throws IOException {
    writeChunkHeader(0);
    this.out.write(CRLF, 0, CRLF.length);
    this.out.write(CRLF, 0, CRLF.length);
    this.out.close();
  }

  private void writeChunkHeader(int size) throws IOException {
    byte[] b;

    b = Integer.toHexString(size).getBytes();
    this.out.write(b, 0, b.length);
  }
}
