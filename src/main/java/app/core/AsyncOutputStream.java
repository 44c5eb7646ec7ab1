/*
 * Hands each write to a background thread that performs it on the target stream, one buffer at a
 * time. enqueue waits until the previous buffer has been written, stores a reference to the
 * caller's array and wakes the writer thread, which is started on the first write. The writer runs
 * runWriteLoop inside this object's monitor, clears the pending buffer after each write and
 * notifies waiting callers. A write failure is stored and rethrown to the next caller. closeTarget
 * waits for pending output, optionally closes the target, then sets terminated so the loop ends.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class AsyncOutputStream extends OutputStream
{
  private OutputStream target;
  private byte[] pendingBuffer;
  private int pendingOffset;
  private int pendingLength;
  private IOException writeError;
  private Thread writerThread;
  private boolean terminated;
  private boolean writerStarted;

  public AsyncOutputStream(OutputStream target, boolean writeImmediately)
  {
    this.target = target;
    this.writerStarted = false;
  }

  @Override
  public final void write(int b) throws IOException {
    // A fresh one-byte array is used because the pending slot keeps the array reference until the
    // writer has used it.
    byte[] data = new byte[1];
    data[0] = ((byte)b);
    enqueue(data, 0, 1);
  }

  @Override
  public final void write(byte[] data, int offset, int length) throws IOException
  {
    enqueue(data, offset, length);
  }

  private synchronized void enqueue(byte[] data, int offset, int length) throws IOException
  {
    if (!checkWritable()) {
      throw new IOException("Output has been closed/terminated");
    }

    this.pendingBuffer = data;
    this.pendingOffset = offset;
    this.pendingLength = length;

    // The first write starts the writer thread; later writes wake it with notifyAll.
    if (this.writerThread == null) {
      this.writerThread = new Thread(new AsyncWriterTask(this), "Async Output Writer");
      this.writerThread.start();
    } else {
      notifyAll();
    }
  }

  /**
   * Blocks while a buffer is pending, rethrowing any stored writer error; returns false once
   * terminated, which makes enqueue throw.
   */
  private synchronized boolean checkWritable() throws IOException {
    if (this.writeError != null) {
      throw this.writeError;
    }

    while (this.pendingBuffer != null) {
      try {
        wait();
      }
      catch (Throwable t) {
      }
      if (this.writeError != null) {
        throw this.writeError;
      }

      if (this.terminated) {
        return false;
      }
    }

    return !this.terminated;
  }

  /**
   * Holds the monitor while writing to the target, so callers block until the write finishes. An
   * IOException is stored and ends the loop; the finally block still clears the buffer and
   * notifies, so a waiting caller wakes and sees the error.
   */
  final synchronized void runWriteLoop()
  {
    while (!this.terminated) {
      
      while (this.pendingBuffer == null) {
        
        try {
          wait();
        } catch (Throwable t) {
        }
        if (this.terminated) {
          return;
        }
      }
      
      try {
        this.target.write(this.pendingBuffer, this.pendingOffset, this.pendingLength);
      }
      catch (IOException e)
      {
        this.writeError = e;
        
        return;
      }
      finally
      {
        this.pendingBuffer = null;

        notify();
      }
    }
  }

  @Override
  public final void flush() throws IOException {
    // Waits for the pending buffer to be written so the flush covers it.
    checkWritable();
    this.target.flush();
  }

  @Override
  public final synchronized void close() throws IOException {
    closeTarget(true);
  }

  /**
   * Waits for pending output first so it reaches the target before it is closed.
   */
  public final synchronized void closeTarget(boolean closeTarget) throws IOException {
    checkWritable();

    if (closeTarget) {
      this.target.close();
    }
    this.terminated = true;
    notify();
  }
}
