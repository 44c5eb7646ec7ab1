/*
 * Mutable read settings; an offset of -1 means no offset has been set.
 */
package app.core;

public final class ArcOptions
{
  public long offset = -1L;

  public long maxLength = Long.MAX_VALUE;

  public boolean strict = false;

  public int bufferSize = 512;

  public final boolean isOffsetSet()
  {
    return this.offset != -1L;
  }
}
