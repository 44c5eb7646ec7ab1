package app.core;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

// DeflateUtil
// -----------
// Compresses bytes using a deflate stream. Output buffers are pooled and
// reused for each request.
public final class DeflateUtil {


  /**
   * Shared by all threads; only the synchronized static methods touch it.
   */
  private static Stack bufferPool = new Stack();

  /* Compresses the given InputStream using deflate and returns a wrapping ByteArrayArcInput. */
  public static SeekableInputStream compress(InputStream input) throws IOException {
    // Half of available() is only a starting size hint and may be 0.
    GrowableByteArrayOutputStream output = acquireBuffer((int) (input.available() * 0.5));
    try {
      DeflaterOutputStream deflateStream = new DeflaterOutputStream(output);
      StreamCopy.copy(input, deflateStream);
      // close must come before reading count, because it writes the final deflate data.
      deflateStream.close();
      // The pooled buffer is reused, so copy the data into a new array of the exact size.
      byte[] trimmedBuffer = new byte[output.count];
      System.arraycopy(output.buffer, 0, trimmedBuffer, 0, output.count);
      return new ByteArrayArcInput(trimmedBuffer);
    }
    finally {
      // The buffer goes back to the pool even on failure. The returned stream holds its own array,
      // so later reuse cannot change it.
      releaseBuffer(output);
    }
  }

  private synchronized static GrowableByteArrayOutputStream acquireBuffer(int maxSize) {
    if (bufferPool.isEmpty()) {
      return new GrowableByteArrayOutputStream(maxSize);
    }
    else {
      GrowableByteArrayOutputStream cachedArray = (GrowableByteArrayOutputStream) bufferPool.pop();
      // count is reset so old contents are overwritten, and an array smaller than requested is
      // replaced.
      cachedArray.count = 0;
      if (cachedArray.buffer.length < maxSize) {
        cachedArray.buffer = new byte[maxSize];
      }
      return cachedArray;
    }
  }

  private synchronized static void releaseBuffer(GrowableByteArrayOutputStream buffer) {
    bufferPool.push(buffer);
  }
}
