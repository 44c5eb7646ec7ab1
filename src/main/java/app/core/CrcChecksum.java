package app.core;

import arc.exception.AbortedException;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Utility class that provides CRC-32 checksum generation features. By default,
 * the class simply delegates to java.util.zip.CRC32 but will also attempt to
 * use reflection to set an initial checksum value. If reflection fails, it
 * will fall back to a minimal Crc32Checksum implementation that replaces the
 * default class.
 * 
 */
public final class CrcChecksum implements Checksum {

  /**
   * Every Checksum call is forwarded to this object.
   */
  private Checksum delegate;
  static {
    Charset.forName("UTF-8");
  }

  private static Field crcField = findCrcField();

  /**
   * Returns null if CRC32 has no "crc" field or it cannot be made accessible. Seeded instances
   * then use Crc32Checksum.
   */
  private static Field findCrcField() {
    try {
      Field field = CRC32.class.getDeclaredField("crc");
      field.setAccessible(true);
      return field;
    } catch (Throwable x) {
      return null;
    }
  }

  /**
   * Computes a CRC checksum for given stream.
   * 
   * @return the CRC checksum value.
   */
  public static long checksumOf(InputStream stream) throws IOException {
    // Long.MAX_VALUE works as no limit.
    return checksumLimited(stream, Long.MAX_VALUE);
  }

  /**
   * Computes a CRC checksum for given stream for length of <tt>limit</tt>.
   * A limit of <tt>-1</tt> means no limit.
   * 
   * @return the CRC checksum value.
   */
  public static long checksumLimited(InputStream stream, long limit)
      throws IOException {
    return fastChecksum(null, stream, limit, null).checksum;
  }

  /**
   * Reads until end of stream or until limit bytes have been read. Only the plain CRC32 value is
   * returned; target is not used here.
   */
  private static ChecksumResult fastChecksum(Checksum target,
      InputStream stream, long limit, AbortCheck aborter) throws IOException {
    Checksum crc = new CRC32();
    if (limit == -1)
      limit = Long.MAX_VALUE;
    ChecksumResult result;
    byte[] buffer = StreamCopy.allocateBuffer(limit);
    try {
      ChecksumProgress progress = new ChecksumProgress(limit);
      // Puts the progress on this thread's execution context so a dump shows it. The finally block
      // pops it even when reading fails.
      ExecutionContext.push("checksum", progress);
      try {
        long totalBytesRead = 0;
        final long abortInterval = aborter == null ? Long.MAX_VALUE : 0;
        long toNextAbortCheck = 0;
        while (true) {
          int ask = buffer.length;
          // The int cast only matters when fewer bytes than one buffer remain, so the value fits.
          // With a limit of 10000 and an 8192-byte buffer, the second read asks for 1808.
          int space = (int) (limit - totalBytesRead);
          if (totalBytesRead + ask > limit)
            ask = space;
          if (aborter != null && toNextAbortCheck >= abortInterval) {
            if (aborter.isAborted()) {
              throw new AbortedException();
            }
            toNextAbortCheck = 0;
          }
          int bytesRead = stream.read(buffer, 0, ask);
          if (aborter != null)
            toNextAbortCheck += limit;
          if (bytesRead == -1) {
            result = new ChecksumResult(totalBytesRead, crc.getValue());
            break;
          }
          crc.update(buffer, 0, bytesRead);

          progress.addBytes(bytesRead);

          totalBytesRead += bytesRead;
          if (totalBytesRead >= limit) {
            result = new ChecksumResult(totalBytesRead, crc.getValue());
            break;
          }
        }
      } finally {
        ExecutionContext.pop();
      }
    } finally {
      // Returns the buffer to StreamCopy even after an exception.
      StreamCopy.releaseBuffer(buffer);
    }

    return result;
  }

  public CrcChecksum() {
    delegate = new CRC32();
  }

  /**
   * A start value of 0 gives a plain CRC32. Otherwise the value is written into CRC32's field; any
   * failure falls back to Crc32Checksum(l).
   */
  public CrcChecksum(long l) {
    if (l == 0L) {
      delegate = new CRC32();
    } else {
      if (crcField != null) {
        try {
          CRC32 crc = new CRC32();
          // The (int) cast keeps the low 32 bits, which is all a CRC-32 holds.
          crcField.set(crc, (int) l);
          delegate = crc;
        } catch (Throwable x) {
          // fallback
          delegate = new Crc32Checksum(l);
        }
      } else {
        delegate = new Crc32Checksum(l);
      }
    }
  }

  @Override
  public final void update(int b) {
    delegate.update(b);
  }

  @Override
  public final void update(byte b[], int off, int len) {
    delegate.update(b, off, len);
  }

  @Override
  public final long getValue() {
    return delegate.getValue();
  }

  @Override
  public final void reset() {
    delegate.reset();
  }
}
