/*
 * Exposes exactly size bytes of a wrapped stream, tracking position from 0. Reads are clamped so
 * they never cross size, and a stream that ends early raises EOFException. seek moves directly on
 * a random-access underlying stream and otherwise only forward by skipping. skipAll consumes
 * whatever is left, so the wrapped stream ends up just past this section.
 */
package app.core;

import lombok.SneakyThrows;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream based on an underlying input stream, but with a defined size. Bytes that callers do not read can be
 * skipped with skipAll.
 */
public final class SizedInputStream extends SeekableInputStream
{
    private InputStream stream;
    private long size2;
    private long position;
    private boolean closeStream;

    public SizedInputStream(final InputStream stream, final long size)
    {
        this(stream, 0, size);
    }

    private SizedInputStream(final InputStream ___stream, final long ___offset, final long ___size)
    {
        super();

        // A negative size is rejected at construction, so size2 is always at least zero for
        // instances built here.
        if (___size < 0)
        {
            throw new AssertionError("Incorrect stream size: " + ___size);
        }

        stream = ___stream;
        size2 = ___size;

        position = 0;

        closeStream = true;
    }

    @Override
    public long getPosition()
    {
        return position;
    }

    @Override
    public boolean isRandomAccess()
    {
        if (!(stream instanceof SeekableInputStream))
        {
            return false;
        }

        final SeekableInputStream input = (SeekableInputStream) stream;
        return input.isRandomAccess();
    }

    @Override
    @SneakyThrows
    public long seek(long ___position)
    {
        // Seeking to the current position returns at once, without touching the underlying stream.
        if (___position == position)
        {
            return position;
        }

        boolean skipNeeded = true;

        if (stream instanceof SeekableInputStream)
        {
            final SeekableInputStream input = (SeekableInputStream) stream;
            if (input.isRandomAccess())
            {
                long streamPosition = input.getPosition();

                if (streamPosition == -1)
                {
                    streamPosition = 0;
                }
                else if (streamPosition < 0)
                {
                    throw new IOException("Invalid stream position: " + streamPosition);
                }

                // streamOffset is the underlying position that matches this stream's position 0.
                // For example, with the underlying stream at 100 and position at 10, the offset is
                // 90, so seek(25) moves it to 115 and position becomes 115 - 90 = 25.
                final long streamOffset = streamPosition - position;

                // Targets at or beyond size are refused on the random-access path, so this path
                // cannot seek to the end itself.
                if (___position >= size2)
                {
                    throw new IOException("Attempt to seek past end of stream (size=" + size2 + "): " + ___position);
                }

                position = input.seek(streamOffset + ___position) - streamOffset;
                skipNeeded = false;
            }
        }

        if (skipNeeded)
        {
            // Keep the underlying stream consumed.
            final long bytesToConsume = ___position - position;

            // Without random access the underlying bytes can only be consumed forward, so a
            // backward target fails.
            if (bytesToConsume < 0)
            {
                throw new IOException("Cannot seek backwards in underlying non-seekable stream");
            }
            Utils.skipFully(stream, bytesToConsume);
            position += bytesToConsume;
        }

        return position;
    }

    @Override
    public long skip(long number) throws IOException
    {
        if (stream == null)
        {
            // closed
            return 0;
        }
        // The skip is clamped to what remains. Position moves by what the underlying skip actually
        // reports, which may be less than asked.
        if (number > size2 - position)
        {
            // skipping past the end of the stream.
            number = size2 - position;

            if (number == 0)
            {
                // somebody decided to skip 0 or 0-length stream.
                return 0;
            }
        }
        final long skipped = stream.skip(number);
        position += skipped;
        return skipped;
    }

    @Override
    public int read(final byte[] buffer, final int bufferIndex, final int length)
    {
        return readInternal(buffer, bufferIndex, length, true);
    }

    @SneakyThrows
    private int readInternal(final byte[] buffer, final int bufferIndex, final int length, final boolean logRead)
    {
        if (stream == null)
        {
            return -1;
        }

        if (position == size2)
        {
            return -1;
        }

        int tryToRead = length;
        // The request is cut to what remains. For example, size 10, position 8 and a request of 5
        // give tryToRead 2.
        if (size2 != -1 && position + tryToRead > size2)
        {
            tryToRead = (int) (size2 - position);
        }

        int read;
        try
        {
            // EOFException passes through unchanged. Any other failure is wrapped with the offset
            // and total size, to show where the read broke.
            read = Utils.readAvailable(stream, buffer, bufferIndex, tryToRead);
        }
        catch (final EOFException ___e)
        {
            throw ___e;
        }
        catch (final Throwable ___e)
        {
            throw new IOException(
                "Failed to read " + tryToRead + " byte(s) at offset " + position
                + " from source that has a total size of " + size2 + " byte(s).",
                ___e);
        }

        if (read == -1)
        {
            // A stream of unknown size simply ends here.
            if (size2 == -1)
            {
                return -1;
            }
            // With a known size, end of stream before position reaches size means the source is
            // shorter than declared.
            throw new EOFException("End of stream found (EOF). Attempting to read " + tryToRead
                                       + " byte(s). Read " + position + " byte(s) so far. Expected to read a total of "
                                       + size2 + " byte(s)");
        }
        else if (read < -1)
        {
            throw new IOException("Underlying stream indicated it has read less than -1 bytes: " + read);
        }

        position += read;

        return read;
    }

    @Override
    public int read() throws IOException
    {
        // At the declared size this returns -1 even if the underlying stream has more data.
        if (position == size2)
        {
            return -1;
        }

        final int read = stream.read();
        if (read >= 0)
        {
            ++position;
        }

        return read;
    }

    @Override
    public long remaining()
    {
        // After close, both remaining and length report 0.
        if (stream == null)
        {
            // closed
            return 0;
        }

        return size2 - position;
    }

    @Override
    public long length()
    {
        if (stream == null)
        {
            // closed.
            return 0;
        }
        return size2;
    }

    /**
     * Reading the remaining bytes and discarding them leaves the underlying stream aligned for
     * whatever follows this section.
     */
    @Override
    public void skipAll() throws IOException
    {
        final long remaining = remaining();

        if (remaining > 0L)
        {
            Utils.skipFully(stream, remaining);

            position = size2;
        }
    }

    @Override
    public void close() throws IOException
    {
        if (stream != null)
        {
            if (closeStream)
            {
                stream.close();
            }
            stream = null;
        }
    }
}
