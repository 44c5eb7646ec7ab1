/*
 * Gives random access over a source stream by copying it lazily into a temporary file. Before each
 * read, just enough bytes are copied from the source to cover the requested range, then the temp
 * file's channel is positioned at the logical position and read. writtenLength tracks how much of
 * the source has been copied, and totalLength is the source's remaining byte count at
 * construction. A reader and a writer share the temp file, each with its own CallTracker handle;
 * close closes the source and both streams, then deletes the file.
 */
package app.core;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TempFileArcInput extends FixedSeekInputStream
{
  private SeekableInputStream source;
  private File tempFile;
  private long totalLength;
  private long writtenLength;
  private FileOutputStream tempWriter;
  private FileInputStream tempReader;
  private long readerHandle;
  private long writerHandle;
  private long position;
  private boolean deleteOnClose;

  public TempFileArcInput(File tempDir, SeekableInputStream source)
    throws IOException
  {
    this.tempFile = File.createTempFile("afc", ".tmp", tempDir);
    this.writtenLength = 0L;
    // The length is fixed from what the source has left at this point; position 0 here corresponds
    // to the source's current position.
    this.totalLength = source.remaining();
    this.position = 0L;
    this.source = source; this.tempReader = new FileInputStream(this.tempFile);
    this.tempWriter = new FileOutputStream(this.tempFile);
    this.deleteOnClose = true;

    this.readerHandle = CallTracker.beginCall(this, this.tempFile);
    this.writerHandle = CallTracker.beginCall(this, this.tempFile);
  }

  @Override
  public final long remaining()
  {
    return this.totalLength - this.position;
  }

  @Override
  public final long length() {
    return this.totalLength;
  }

  @Override
  public final long seek(long position) {
    
    // Only negative positions are rejected; no data is copied until the next read.
    if (position < 0L) {
      throw sneakyThrow(new IOException());
    }
    
    this.position = position;

    return this.position;
  }

  @Override
  public final int read() throws IOException {
    if (this.tempReader == null) {
      throw new IOException("Attempt to read from stream that has been closed.");
    }

    // At the end of data, -1 is returned without touching the source.
    if (this.position == this.totalLength) {
      return -1;
    }

    // Makes sure the byte at this position has been copied before reading it.
    ensureWritten(this.position + 1L);

    this.tempReader.getChannel().position(this.position);

    int rc = this.tempReader.read();

    if (rc != -1) {
      
      this.position += 1L;
    }

    return rc;
  }

  @Override
  public final int read(byte[] buffer, int offset, int length) throws IOException {
    
    if (this.tempReader == null) {
      throw new IOException("Attempt to read from stream that has been closed.");
    }
    // Clamps the request to the bytes left: 100 requested at position 950 of 1000 reads 50. When
    // nothing is left, or zero bytes are requested, -1 is returned.
    if (this.position + length > this.totalLength) {
      
      int bytesLeft = (int)(this.totalLength - this.position);
      
      length = bytesLeft;
    }

    if (length == 0) {
      return -1;
    }

    ensureWritten(this.position + length);

    this.tempReader.getChannel().position(this.position);

    int count = this.tempReader.read(buffer, offset, length);

    this.position += count;

    return count;
  }

  @Override
  public final void close() throws IOException {
    if (this.source != null) {
      
      this.source.close();
      this.source = null;
    }

    if (this.tempReader != null) {
      
      this.tempReader.close();
      this.tempReader = null;

      CallTracker.endCall(this.readerHandle, this, this.tempFile);
    }

    if (this.tempWriter != null) {
      
      this.tempWriter.close();
      this.tempWriter = null;

      CallTracker.endCall(this.writerHandle, this, this.tempFile);
    }

    // The temp file is deleted only after both streams on it are closed.
    if (this.deleteOnClose)
    {
      if (this.tempFile != null) {
        
        FileUtils.deleteQuietly(this.tempFile);
        this.tempFile = null;
      }
    }
  }

  /**
   * Copies only the gap between writtenLength and endPointer, reading the source in order, so
   * backward seeks reuse bytes already copied and forward seeks copy everything in between. For
   * example, with 100 bytes written, a read ending at 250 copies 150 more. The writer is flushed
   * so the reader sees the new bytes, and any failure is printed and reported as a bare
   * IOException.
   */
  private void ensureWritten(long endPointer)
    throws IOException
  {
    try
    {
      if (this.writtenLength < endPointer) {
        
        StreamCopy.copy(this.source, this.tempWriter, endPointer - this.writtenLength);
        this.tempWriter.flush();

        this.writtenLength = endPointer;
      }
      
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      throw new IOException();
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
