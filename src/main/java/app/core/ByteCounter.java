/*
 * Discards every byte written and only tallies how many were passed in; one shared instance is
 * created when the class loads and is kept in INSTANCE.
 */
package app.core;

import java.io.OutputStream;

/**
 * An OutputStream that just counts bytes.
 */
public final class ByteCounter extends OutputStream
{
  public void write(byte[] b, int off, int len)
  {
    count += len;
  }

  public void write(int b)
  {
    count++;
  }

  private long count;

  public static final ByteCounter INSTANCE;

    public ByteCounter()
    {
        this.count = 0L;
    }

    static
    {
        INSTANCE = new ByteCounter();
    }
}
