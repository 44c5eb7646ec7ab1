package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Archive entry without content.
 */
public final class EmptyArchiveEntry extends ContentStream
{
  /**
   * Construct this content stream.
   * 
   * @param attributes unused.
   * @param absolutePath path of this entry.
   * @param entryInfo unused.
   * @param offset unused.
   * @param length length of this stream data.
   */
  public EmptyArchiveEntry( int attributes, String absolutePath, EntryInfo entryInfo, long offset, long length ) 
  throws IOException {  
    super( 1, absolutePath, null, length, 1 );
  }
  @Override
  public final long copyContent(OutputStream outputStream, Condition2 cancelled) { return 0; }
}
