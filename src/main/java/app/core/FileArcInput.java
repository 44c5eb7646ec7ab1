/*
 * Seekable input over a file opened read-only with RandomAccessFile; the length is captured once
 * at construction and used by length and remaining. Each instance is registered with CallTracker
 * when opened and ended on close, after which the file may be deleted. Closing nulls the file
 * handle, which seek, getPosition, skip and the array read test to detect a closed stream.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileArcInput extends FixedSeekInputStream
{
  private File file;
  private RandomAccessFile randomAccessFile;
  private long fileLength;
  private boolean deleteOnClose;
  private long handle;

  public FileArcInput(File file)
    throws FileNotFoundException
  {
    this(file, false);
  }

  /**
   * The file length is read here, before the file is opened.
   */
  private FileArcInput(File file, boolean deleteOnClose) throws FileNotFoundException {
    this(file, FileUtils.getFileLength(file), false);
  }

  private FileArcInput(File file, long fileLength, boolean deleteOnClose)
    throws FileNotFoundException
  {
    if (file == null) {
      throw new AssertionError("Attempted to create an input stream, but the supplied file is null");
    }

    this.file = file;
    this.randomAccessFile = new RandomAccessFile(this.file, "r");

    // A length of -1 means unknown, in which case it is read from the file.
    if (fileLength == -1L)
    {
      fileLength = FileUtils.getFileLength(file);
    }

    this.fileLength = fileLength;
    this.deleteOnClose = deleteOnClose;

    // The returned handle is kept so close can end the same tracked call.
    this.handle = CallTracker.beginCall(this, this.file);
  }

  @Override
  public final long seek(long position) {
    try {
      if (this.randomAccessFile == null) {
        throw new IOException("Cannot seek - stream has been closed.");
      }
      this.randomAccessFile.seek(position);

      return position;
    } catch (IOException e) {
      // seek declares no checked exception, so IOExceptions, including the closed case, are
      // rethrown unchecked.
      throw sneakyThrow(e);
    }
  }

  @Override
  public final long getPosition() {
    // Returns -1 when closed or when the channel position cannot be read.
    if (this.randomAccessFile == null) {
      return -1L;
    }
    try
    {
      return this.randomAccessFile.getChannel().position();
    }
    catch (Throwable t)
    {
    }return -1L;
  }

  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    if (this.randomAccessFile == null) {
      throw new IOException("Attempt to read from closed stream.");
    }

    // A read failing with the message interrupted system call (any letter case) is retried after
    // restoring the file pointer saved before the attempt; any other IOException propagates.
    while (true)
    {
      long pointer = this.randomAccessFile.getFilePointer();
      try {
        return this.randomAccessFile.read(buffer, offset, length);
      }
      catch (IOException e) {
        String message = e.getMessage();
        if (message != null && message.toLowerCase().equals("interrupted system call")) {
          
          this.randomAccessFile.seek(pointer);
        }
        else {
          throw e;
        }
      }
    }
  }

  @Override
  public int read() throws IOException {
    int b = this.randomAccessFile.read();

    return b;
  }

  @Override
  public final long remaining() {
    // Uses the length captured at construction, so later growth of the file is not reflected.
    long remaining = this.fileLength - getPosition();
    return remaining;
  }

  @Override
  public final long length() {
    return this.fileLength;
  }

  @Override
  public long skip(long n)
    throws IOException
  {
    if (this.randomAccessFile == null) {
      return 0L;
    }

    long position = getPosition();

    long length = this.randomAccessFile.length();

    // Clamps to the file's current length: skipping 100 at position 950 of a 1000-byte file moves
    // to 1000 and returns 50.
    if (position + n > length) {
      
      n = length - position;
    }

    this.randomAccessFile.seek(position + n);

    return n;
  }

  @Override
  public void close() throws IOException
  {
    // Only the first close releases the handle, ends the tracked call and deletes the file when
    // requested.
    if (this.randomAccessFile != null) {
      
      this.randomAccessFile.close();
      this.randomAccessFile = null;

      CallTracker.endCall(this.handle, this, this.file);

      if (this.deleteOnClose)
      {
        FileUtils.deleteQuietly(this.file);
      }
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
