/*
 * Wraps a named content stream with its length and compression code, re-wrapping it to deflate or
 * inflate for codes 2 and 3. Consumers either copy it to an output stream or drain it. Draining
 * reads and discards what is left within a time limit. Once draining finishes, the stream is
 * closed and dropped, so later drain calls return true at once.
 */
package app.core;

import arc.message.DimeRecord;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

public class ContentStream {

  public ContentStream(int compress, String name, SeekableInputStream st, long length, int compression) throws IOException {
    // Long.MIN_VALUE marks no cached length; any other cached value is reset before wrapping.
    if (st != null && st.cachedLength != Long.MIN_VALUE) {
      st.resetCachedLength();
    }
    switch (compression) {
      case 2: // deflate
        st = DeflateUtil.compress(st);
        break;
      case 3: // inflate
        st = new CountingInputStream(new InflaterInputStream(st));
        break;
    }
    this.stream = st;
    this.length = length;
    if (this.stream != null) {
      this.stream.setName(name);
      // -1 means unknown, so the length is taken from the possibly wrapped stream.
      if (this.length == -1L)
        this.length = this.stream.length();
    }
    this.name = name;
    this.compression = compression;
  }

  public ContentStream(int compress, String name, SeekableInputStream st, int compression) throws IOException {
    this(compress, name, st, -1L, compression);
  }

  /**
   * Passes its first argument on as compress and always uses compression 1, which matches neither
   * wrapping case.
   */
  public ContentStream(int compression, String name, SeekableInputStream st) throws IOException {
    this(compression, name, st, 1);
  }

  public SeekableInputStream getStream() throws DimeRecord.ExInvalidDIMEFormat, IOException {
    return this.stream;
  }

  public void drain() throws DimeRecord.ExInvalidDIMEFormat, IOException {
    drainWithin(1000L);
  }

  public final boolean drainWithin(long timeout) throws IOException {
    if (this.stream == null)
      return true;
    if (drainUntil(timeout)) {
      this.stream.close();
      this.stream = null;
      return true;
    }
    return false;
  }

  /**
   * Example: with 2500 bytes remaining, reads of 1024, 1024 and 452 bring remaining to zero and
   * return true. An unknown length (-1) is treated as unbounded, so only end of stream or the
   * timeout ends the loop.
   */
  private boolean drainUntil(long timeout) {
    if (this.stream == null)
      return true;
    long deadline = TimeUtil.policyTime();
    try {
      long remaining = this.stream.remaining();
      if (remaining == -1L)
        remaining = Long.MAX_VALUE;
      if (remaining > 0L) {
        byte[] buf = new byte[1024];
        while (true) {
          if (remaining <= 0L)
            return true;
          long req = remaining;
          if (req > buf.length)
            req = buf.length;
          int nr;
          if (((nr = this.stream.read(buf, 0, (int)req)) == -1) ||
              ((nr > 0) && ((remaining -= nr) == 0L)))
            return true;
          // Elapsed time is checked only after a read returns, so a single blocking read can run
          // past the timeout.
          if (TimeUtil.policyTime() - deadline > timeout) {
            this.stream.close();
            this.stream = null;
            return false;
          }
        }
      }
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  public final long copyTo(OutputStream dst, Condition2 cond) throws DimeRecord.ExInvalidDIMEFormat, IOException {
    return copyContent(dst, cond);
  }

  protected long copyContent(OutputStream dst, Condition2 cond) throws DimeRecord.ExInvalidDIMEFormat, IOException {
    return StreamCopy.copy(getStream(), dst, cond);
  }

  public String name = null;
  public long length = -1L;
  private SeekableInputStream stream = null;

  public int compression = 1;
}
