package app.core;

import java.io.IOException;

/**
 * Something that can skip forward by a given amount.
 *
 */
public interface ChunkProcessor {

  /**
   * Skips forward by numToSkip and returns a count; I/O errors are thrown.
   */
  long skip(long numToSkip) throws IOException;

}
