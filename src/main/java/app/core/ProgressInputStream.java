package app.core;

import arc.exception.AbortedException;

import java.io.IOException;

/**
 * An InputStream that reports progress while projecting onto a seekable input
 * stream.
 */
public final class ProgressInputStream extends SeekableInputStream
{
  /**
   * States: 0 idle, 1 start pending, 2 reporting. The total is fixed from the source length at
   * construction.
   */
  public ProgressInputStream(Packet listener, SeekableInputStream source, boolean start) {
      this.listener = listener; this.source = source;
      this.bytesRead = 0L; this.total = source.length();
      if (start) { this.state = 1; }
      else { this.state = 0; }
  }

  /**
   * Reads the next byte of data from this input stream and notifies listener.
   */
  public int read()
    throws IOException
  {
    int data;

    // if no listener, then we don't have to notify
    if (listener == null)
    {
      data = source.read();
      // Without a listener, bytesRead is still tracked, so progress stays correct if none is set.
      if (data >= 0L) bytesRead += 1L;
      return data;
    }

    // if not started, signal that reading has started
    if (this.state == 1)
    {
      // reportStart fires once. Moving to state 2 keeps it from repeating.
      listener.reportStart(0, this.total);
      state = 2;
    }

    // read
    data = source.read();
    if (data >= 0L)
    {
      bytesRead += 1L;
      try
      {
        // Listener failures other than an abort are rethrown as IOException carrying only the
        // message, as in the buffered read.
        listener.reportProgress(1L);
      }
      catch (AbortedException e) {
          throw e;
      }
      catch (Throwable t)
      {
        throw new IOException(t.getMessage());
      }
      // Finish fires when bytesRead equals total exactly. Returning to state 0 stops further
      // finish or start reports.
      if ((state == 2) && (bytesRead == total))
      {
        listener.finish();
        state = 0;
      }
    }
    else
    {
      // A read that returns no data calls cancel, even after finish has fired.
      listener.cancel();
    }

    return data;
  }

  /**
   * Reads up to <code>len</code> bytes of data from this input stream
   * into an array of bytes, and notifies listener of progress.
   */
  public int read(byte[] buf, int start, int len)
    throws IOException
  {
    int bytes;

    // if no listener, then we don't have to notify
    if (listener == null)
    {
      bytes = source.read(buf, start, len);
      if (bytes > 0) bytesRead += bytes;
      return bytes;
    }

    // if not started, signal that reading has started
    if (this.state == 1)
    {
      listener.reportStart(0, this.total);
      state = 2;
    }

    // read
    bytes = source.read(buf, start, len);
    if (bytes > 0)
    {
      bytesRead += bytes;
      try
      {
        listener.reportProgress(bytes);
      }
      catch (AbortedException e) {
          throw e;
      }
      catch (Throwable t)
      {
        throw new IOException(t.getMessage());
      }
      if ((state == 2) && (bytesRead == total))
      {
        listener.finish();
        state = 0;
      }
    }
    else
    {
      listener.cancel();
    }

    return bytes;
  }

  /**
   * Skipped bytes bypass bytesRead and the listener, so a skip can keep bytesRead from ever
   * reaching total.
   */
  public long skip(long n)
      throws IOException
  {
    return source.skip(n);
  }

  /**
   * Returns the number of bytes available in this stream.
   */
  public long remaining()
  {
    return source == null ? 0L : source.remaining();
  }

  public long length()
  {
    return source == null ? 0L : source.length();
  }

  public void close()
    throws IOException
  {
    // Nulling source makes a repeated close a no-op, and remaining and length then return 0.
    if (source != null)
    {
      source.close();
      source = null;
    }
  }

  private int state;

  private long bytesRead;
  private long total;
  private Packet listener;
  private SeekableInputStream source;
}
