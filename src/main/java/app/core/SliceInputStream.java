/*
 * Presents the bytes from offset to offset+length of a seekable stream as a stream of its own,
 * with positions counted from 0. The constructor checks that the source is random-access and large
 * enough, then seeks it to the slice start. Every later seek maps a slice position to offset plus
 * that position on the source, and reads are clamped to the slice end through available().
 */
package app.core;

import arc.message.DimeRecord;
import lombok.SneakyThrows;

import java.io.IOException;

/**
 * Reads a slice from the defined position in a seekable input stream.
 */
public final class SliceInputStream extends DelegatingInputStream
{
    private final long offset;
    private final long length;
    private long position;
    private final boolean detached;

    public SliceInputStream(final SeekableInputStream source, final long ___offset, final long slice)
    {
        this(source, ___offset, slice, false);
    }

    private SliceInputStream(
        final SeekableInputStream seekable, final long ___offset, final long ___length,
        final boolean ___detached)
    {
        super(seekable);

        this.offset = ___offset;
        this.length = ___length;
        // The constructor argument is ignored and detached is always false here, so skipAll and
        // close always reach the source.
        this.detached = false;

        if (!super.isRandomAccess())
        {
            throw new IllegalArgumentException(
                "Can only create a SliceInputStream using a stream that can seek.");
        }

        // The slice must fit inside the source. For example, offset 40 and length 20 need a source
        // of at least 60 bytes.
        final long containedStreamLength = super.length();
        if (___offset + ___length > containedStreamLength)
        {
            throw new IllegalArgumentException(
                String.format(
                    "Slice offset %s, length %s exceeds contained stream size %s.", ___offset, ___length,
                    containedStreamLength));
        }

        // The source is positioned at the slice start, matching position 0, which is the field's
        // default value.
        super.seek(___offset);
    }

    @Override
    public boolean isRandomAccess()
    {
        return true;
    }

    @Override
    public long getPosition()
    {
        return position;
    }

    @Override
    public int available()
    {
        final long remaining = remaining();
        // Slices longer than an int can express report Integer.MAX_VALUE.
        if (remaining > Integer.MAX_VALUE)
        {
            // remaining is longer than an int.
            return Integer.MAX_VALUE;
        }

        return (int) remaining;
    }

    @Override
    public long length()
    {
        return length;
    }

    @Override
    public long remaining()
    {
        return length - position;
    }

    @Override
    public long skip(final long amount)
    {
        // The skip is clamped to the slice end and done by seeking, so the source and position
        // move together.
        final long actualSkip = Math.min(remaining(), amount);

        seek(position + actualSkip);

        return actualSkip;
    }

    @Override
    @SneakyThrows
    public long seek(final long ___position)
    {
        if (position == ___position)
        {
            return ___position;
        }

        // Valid targets run from 0 to length, where length is the end of the slice.
        if (___position < 0 || ___position > length)
        {
            throw new IOException(
                String.format(
                    "Attempt to seek outside stream to position %s.  Maximum position is %s.", ___position,
                    length));
        }

        super.seek(offset + ___position);

        position = ___position;

        return position;
    }

    @Override
    public int read() throws IOException
    {
        if (position >= length)
        {
            return -1;
        }

        ++position;

        return super.read();
    }

    @Override
    public int read(final byte[] bytes, final int offset, final int length) throws IOException
    {
        // The parameter length shadows the field here. The request is clamped by what is left in
        // the slice. For example, with a slice length of 100, position 90 and a request of 50,
        // only 10 bytes are read.
        final int objectLength = Math.min(available(), length);

        if (objectLength == 0)
        {
            // nothing requested, or the end of the slice
            return length == 0 ? 0 : -1;
        }

        final int read = super.read(bytes, offset, objectLength);

        // Position only advances by bytes actually delivered, so an early end of the source leaves
        // it unchanged.
        if (read > 0)
        {
            position += read;
        }

        return read;
    }

    @Override
    public void skipAll() throws DimeRecord.ExInvalidDIMEFormat, IOException
    {
        if (!detached)
        {
            super.skipAll();
        }
    }

    @Override
    public void close() throws IOException
    {
        if (!detached)
        {
            super.close();
        }
    }
}
