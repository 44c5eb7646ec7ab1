/*
 * Forwards writes to a wrapped stream and, when a Packet listener is set, reports each written
 * byte count to it. state 0 means idle or finished, 1 means a start report is pending, and 2 means
 * in progress. The constructor sets state to 0, so a caller must set the public state field to 1
 * for reportStart and finish to be sent. Once the running count reaches limit, finish is called
 * once and state returns to 0.
 */
package app.core;

import arc.exception.AbortedException;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that reports progress while projecting onto another
 * output stream.
 */
public final class ProgressOutputStream extends OutputStream
{
  public ProgressOutputStream(OutputStream out)
  {
    this(null, out, 0L, false);
  }

  public ProgressOutputStream(Packet listener, OutputStream out, long total, boolean deferred) {
      this.listener = listener; this.out = out;
      this.bytesWritten = 0L; this.limit = total;
      this.state = 0;
  }

    public void write(int data)
    throws IOException
    {
        if (listener == null)
        {
            out.write(data);
            return;
        }

        // if not started, instruct receiver to initialize
        if (this.state == 1)
        {
            listener.reportStart(0, this.limit);
            state = 2;
        }

        // write
        out.write(data);
        bytesWritten += 1L;
        try
        {
            listener.reportProgress(1L);
        }
        catch (Throwable t)
        {
            // Any listener failure here, including an abort, becomes an IOException that carries
            // only the message, whereas the array write rethrows aborts unchanged.
            throw new IOException(t.getMessage());
        }

        // check whether finished
        if ((state == 2) && (bytesWritten == limit))
        {
            // Resetting state to 0 keeps finish from being called again on later writes.
            listener.finish();
            state = 0;
        }
    }


    public void write(byte[] buf, int start, int len)
    throws IOException
    {
        // After close, out is null, so the array write throws EOFException instead of writing.
        if (out == null)
        throw new EOFException("Output has been closed");

        // if no listener, then we don't have to notify
        if (listener == null)
        {
            out.write(buf, start, len);
            // The count still grows with no listener, so bytesWritten stays accurate for callers
            // that read it directly.
            bytesWritten += len;
            return;
        }

        // if not started, signal that writing has started
        if (this.state == 1)
        {
            listener.reportStart(0, this.limit);
            state = 2;
        }

        // write
        out.write(buf, start, len);
        bytesWritten += len;
        try {
            listener.reportProgress(len);
        }
        catch (AbortedException e) {
            throw e;
        }
        catch (Throwable t)
        {
            throw new IOException(t.getMessage());
        }

        // check whether finished
        if ((state == 2) && (bytesWritten >= limit))
        {
            // The check uses at least rather than equals because a block can step past limit; e.g.
            // with limit 100, writes of 64 and 64 finish after the second write, at 128.
            listener.finish();
            state = 0;
        }
    }


    public void flush()
        throws IOException
    {
        if (out != null) out.flush();
    }

    public void close()
        throws IOException
    {
        if (out != null)
        {
            out.close();
            // Clearing out makes a second close do nothing.
            out = null;
        }
    }


    private OutputStream out;

    public long bytesWritten;
    public Packet listener;
    public long limit;
    public int state;
}
