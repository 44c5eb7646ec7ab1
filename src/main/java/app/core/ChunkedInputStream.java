/*
 * Decodes an HTTP chunked body from the source stream. readChunkHeader parses a hex size line into
 * chunkRemaining, and the read methods hand out that many bytes before they fetch the next header.
 * A size of 0 sets finished, after which every read returns -1. Both read methods call
 * readChunkHeader first, and it does nothing while the current chunk still has bytes left.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
  private InputStream source;
  private long        chunkRemaining;
  private StringBuffer lineBuffer;
  private boolean     finished;

  public ChunkedInputStream(InputStream source) {
    this.source         = source;
    this.chunkRemaining = 0;
    this.lineBuffer     = new StringBuffer();
    this.finished       = false;
  }

  @Override
  public final int read() throws IOException {    
    readChunkHeader();
    if (finished) return -1;

    int b;
  
    b = source.read();
    if (b == -1) return -1;

    this.chunkRemaining--;
    // The next header is read as soon as a chunk is used up, so finished is already set when the
    // zero-size chunk follows.
    if (this.chunkRemaining == 0) readChunkHeader();

    return b;
  }

  @Override
  public final int read(byte[] b, int offset, int len) throws IOException {
    readChunkHeader();
    if (finished) return -1;

    int c, remaining, n, total;

    total     = -1;
    remaining = len;
    // Keeps reading across chunk boundaries until len bytes are filled or the last chunk is
    // reached; if the source ends inside a chunk, this method throws EOFException, whereas read()
    // returns -1.
    while (remaining > 0) {
      c = remaining;
      if (remaining > this.chunkRemaining) c = (int)this.chunkRemaining;

      n = this.source.read(b, offset, c);
      if (n == -1) {
        throw new EOFException("Unexpected end of chunked stream");
      }

      if (n > 0) {
        if (total == -1) total = n;
        else             total += n;
        offset += n;
        remaining -= n;
        this.chunkRemaining -= n;

        if (this.chunkRemaining == 0) {
          readChunkHeader();
          if (finished) {
            return total;
          }
        }
      }
    }

    return total;
  }

  private void readChunkHeader() throws IOException {
    try {
      String  line;
      int     semicolon;
      long    n;

      if (finished) return;

      // Still inside the current chunk
      if (chunkRemaining != 0) return;

      // Chunk next header
      line = readHeaderLine(this.source);
      while (line == null) line = readHeaderLine(this.source);

      // The CRLF after each chunk's data reads as an empty line, which readHeaderLine returns as
      // null and the loop above skips. Anything after ';' is ignored, so "1a;x=y" gives a size of
      // 0x1a, which is 26.
      semicolon = line.indexOf(';');
      n = Long.parseLong((semicolon == -1 ? line : line.substring(0, semicolon)).trim(), 16);
      if (n < 0) {
        throw new IOException("Invalid chunk size: " + line);
      }
      this.chunkRemaining = n;
      if (this.chunkRemaining == 0) this.finished = true;
    } catch (Throwable t) {
      throw new IOException("Failed with chunked input stream", t);
    }
  }

  private String readHeaderLine(InputStream in) throws IOException {
    String line;

    this.lineBuffer.setLength(0);
    HttpLineReader.readLineInto(in, this.lineBuffer, true);
    line = this.lineBuffer.toString();
    if (line.length() == 0) return null;

    return line;
  }
}
