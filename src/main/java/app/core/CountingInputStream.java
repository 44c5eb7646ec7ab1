/*
 * Passes reads through to a wrapped stream and keeps a running total of the bytes delivered, which
 * length() reports. Seeking, random-access checks and readiness checks are forwarded when the
 * wrapped stream supports them, and get fixed answers otherwise. Closing closes the wrapped stream
 * and drops the reference, after which the array read returns -1 and available() returns 0.
 */
package app.core;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an underlying input stream, and counts the number of bytes read.
 */
public class CountingInputStream extends SeekableInputStream
    implements ReadyCheck
{
    private InputStream stream;
    private boolean closeStream;
    private long bytesRead;

    public CountingInputStream(InputStream ___stream)
    {
        stream = ___stream;

        closeStream = true;

        // Minus one means nothing has been read yet, so length() reports -1 until the first byte
        // arrives.
        bytesRead = -1;
    }

    @Override
    public final boolean isRandomAccess()
    {
        if (stream instanceof SeekableInputStream)
        {
            return ((SeekableInputStream) stream).isRandomAccess();
        }
        return false;
    }

    @Override
    @SneakyThrows
    public final long seek(final long position)
    {
        // A plain InputStream cannot seek, so the checked IOException is thrown through
        // @SneakyThrows even though seek declares none.
        if (!(stream instanceof SeekableInputStream))
        {
            throw new IOException("Seeking not supported");
        }
        final SeekableInputStream seekable = (SeekableInputStream) stream;
        return seekable.seek(position);
    }

    /**
     * Pulls data from this stream, counting the bytes read so that
     * length can be reported correctly.
     */
    @Override
    public int read(byte[] bytes, final int offset, final int length)
        throws IOException
    {
        if (stream == null)
        {
            //closed
            return -1;
        }

        // Only a real byte count reaches the tally; end of stream returns before it.
        final int amountRead = Utils.readAvailable(stream, bytes, offset, length);
        if (amountRead == -1)
        {
            // EOF
            return -1;
        }

        // The first read replaces the -1 marker instead of adding to it. For example, reads of 10
        // and then 5 bytes give 10 and then 15.
        if (bytesRead == -1)
        {
            bytesRead = amountRead;
        }
        else
        {
            bytesRead += amountRead;
        }

        return amountRead;
    }

    /**
     * Pulls data from this stream, counting the bytes read so that
     * length can be reported correctly.
     */
    @Override
    public int read()
        throws IOException
    {
        final int read = stream.read();

        if (read != -1)
        {
            if (bytesRead == -1)
            {
                bytesRead = 1;
            }
            else
            {
                ++bytesRead;
            }
        }

        return read;
    }

    @Override
    public final long remaining()
    {
        // unknown.
        return -1;
    }

    @Override
    public final long length()
    {
        // actually unknown until stream complete
        return bytesRead;
    }

    @Override
    public int available() throws IOException
    {
        if (stream == null)
        {
            return 0;
        }

        return stream.available();
    }

    @Override
    public void close() throws IOException
    {
        // A second close does nothing, because the reference is already null.
        if (stream != null)
        {
            if (closeStream)
            {
                stream.close();
            }
            stream = null;
        }
    }

    @Override
    public final boolean isReady()
    {
        // Streams that cannot report readiness are treated as always ready.
        if (stream instanceof ReadyCheck)
        {
            return ((ReadyCheck) stream).isReady();
        }
        return true;
    }
}
