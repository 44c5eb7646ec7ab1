/*
 * Decodes a stream of length-prefixed chunks: each chunk is a 4-byte length read with ByteCodec
 * followed by that many data bytes, and a length of -1 marks the end. Reads never cross a chunk
 * boundary; the next header is read on demand when the current chunk is used up. remainingInChunk
 * also serves as state: 0 means a header is due and -1 means the end marker has been read.
 * position counts the header and data bytes consumed, and close drains the rest of the stream up
 * to the end marker before closing the source.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream2 extends InputStream
{
  private InputStream in;
  private long position;
  private int remainingInChunk;
  private boolean endReached;
  private long limit;
  private byte[] headerBuffer = new byte[4];

  public ChunkedInputStream2(InputStream in)
  {
    this(in, Long.MAX_VALUE);
  }

  private ChunkedInputStream2(InputStream in, long limit)
  {
    this.in = in;
    this.remainingInChunk = 0;
    this.limit = Long.MAX_VALUE;
  }

  @Override
  public final int available() throws IOException
  {
    if (this.remainingInChunk == -1) {
      return 0;
    }
    // May read the next header from the source, so it can block or hit end of stream.
    if (this.remainingInChunk == 0) {
      
      this.remainingInChunk = readChunkLength();

      if (this.remainingInChunk == -1) {
        
        return 0;
      }
    }

    return this.remainingInChunk;
  }

  @Override
  public final int read()
    throws IOException
  {
    if (this.remainingInChunk == -1) {
      return -1;
    }

    if (this.remainingInChunk == 0) {
      
      this.remainingInChunk = readChunkLength();

      if (this.remainingInChunk == -1) {
        
        return -1;
      }
    }

    int data = this.in.read();

    if (data != -1) {
      
      this.remainingInChunk -= 1;
      this.position += 1L;
    }

    return data;
  }

  @Override
  public final int read(byte[] buffer, int start, int limit)
    throws IOException
  {
    if (this.remainingInChunk == -1) {
      return -1;
    }

    if (this.remainingInChunk == 0) {
      
      this.remainingInChunk = readChunkLength();

      if (this.remainingInChunk == -1) {
        
        return -1;
      }
    }

    // Caps the request at the bytes left in the chunk: asking for 100 with 30 left reads at most
    // 30, and the next call reads a new header.
    int bytesLeftThisChunk = limit;
    if (limit > this.remainingInChunk) {
      
      bytesLeftThisChunk = this.remainingInChunk;
    }

    bytesLeftThisChunk = this.in.read(buffer, start, bytesLeftThisChunk);
    
    this.remainingInChunk -= bytesLeftThisChunk;
    this.position += bytesLeftThisChunk;

    return bytesLeftThisChunk;
  }

  /**
   * Reads the next 4-byte header, rejects lengths below -1 and sets endReached on -1; the 4 header
   * bytes are added to position.
   */
  private int readChunkLength() throws IOException
  {
    // Once position reaches limit, the end marker is returned without reading.
    if (this.position >= this.limit) {
      return -1;
    }

    Utils.readFully(this.in, this.headerBuffer);

    int chunkLength = ByteCodec.readInt(this.headerBuffer, 0);

    if (chunkLength < -1) {
      
      throw new IOException(new StringBuilder().append("Invalid chunk length found (at offset=").append(this.position).append("): ").append(chunkLength).toString());
    }

    this.position += 4L;

    if (chunkLength == -1) {
      
      this.endReached = true;
    }

    return chunkLength;
  }

  @Override
  public final void close() throws IOException
  {
    // Skips any unread data and whole chunks until the end marker, so the source ends up past it;
    // an EOFException while doing so is treated as the end.
    if (!this.endReached) {
      
      try
      {
        int remaining;
        if (this.remainingInChunk > 0) {
          
          Utils.skipFully(this.in, this.remainingInChunk);
          this.position += this.remainingInChunk;
          this.remainingInChunk = 0;
        }

        while (!this.endReached) {
          
          remaining = readChunkLength();

          if (remaining == -1) {
            
            break;
          }
          Utils.skipFully(this.in, remaining);
        }

      }
      catch (EOFException eofe)
      {
        this.endReached = true;
      }
    }
    // The source is nulled after closing so a second close does nothing more.
    if (this.in != null) {
      
      this.in.close();
      this.in = null;
    }
  }
}
