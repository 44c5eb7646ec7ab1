/*
 * Adapts a RandomAccessFile to the SeekableOutputStream type, passing each write and close
 * directly to the file and moving its file pointer with seek2; isSeekable always reports true.
 */
package app.core;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An OutputStream that allows random access output to a RandomAccessFile.
 */
public final class RandomAccessFileOutputStream extends SeekableOutputStream
{
  public RandomAccessFileOutputStream(RandomAccessFile output)
  {
    file = output;
  }

  public boolean isSeekable()
  {
    return true;
  }

    public void write(int value)
            throws IOException
    {
            file.write(value);
    }

    public void write(byte[] value, int offs, int size)
            throws IOException
    {
            file.write(value, offs, size);
    }

    public void seek2(long offs)
            throws IOException
    {
             file.seek(offs);
    }

    public void close()
            throws IOException
    {
            file.close();
    }

    /**
     * Nothing to flush: this class keeps no buffer of its own, so writes already reach the
     * RandomAccessFile.
     */
    public void flush()
    {
    }

  private RandomAccessFile file;
}
