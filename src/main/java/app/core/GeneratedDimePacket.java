package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A DIME packet whose content is produced by a {@link ContentWriter}
 * when the packet is copied.
 */

public final class GeneratedDimePacket extends ContentStream {
  /**
   * the writer that generates the content data
   */
  private ContentWriter source;

  public GeneratedDimePacket(int type, String uuid, long length, ContentWriter content) throws IOException {
    // The packet is built with the type that is passed. length reaches the superclass
    // through the private constructor's id parameter.
    this(type, uuid, content, length, 1);
  }

  private GeneratedDimePacket(int type, String uuid, ContentWriter writer,  long id, int length) throws IOException {
      // No stored content is given to the superclass; the data comes from the writer each time
      // copyContent runs.
      super(type, uuid, null, id, 1);
      source = writer;
    }

  /**
   * Copies the generated content to the given stream.
   *
   * @return the value returned by the content writer.
   */
  @Override
  public final long copyContent(OutputStream out, Condition2 limit) throws IOException {
    // The start time is taken so a failure can report how long the writer ran. Any Throwable,
    // Errors included, is rethrown as IOException with the original as its cause.
    long start = TimeUtil.policyTime();
    try {
      return source.write(out, limit);
    } catch (Throwable arcused) {
      long span = TimeUtil.policyTime() - start;
      IOException E = new IOException("Failed to copy generated data packet. " +
              "Total time " + ElapsedTime.fromMillis(span) + " [" + span + " ms]");
      E.initCause(arcused);
      throw E;
    }
  }
}
