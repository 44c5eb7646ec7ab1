/*
 * Reads through the project's CheckedInputStream with a checksum and, when a timing record is
 * given, stores how long each read took in its elapsed field.
 */
package app.core;

import java.io.IOException;
import java.util.zip.Checksum;

public final class TimingChecksumInputStream extends CheckedInputStream
{
    private TimingRecord timing;

    public TimingChecksumInputStream(SeekableInputStream ___stream, Checksum ___checksum, TimingRecord ___timing)
    {
        super(___stream, ___checksum);
        timing = ___timing;
    }

    @Override
    public int read() throws IOException
    {
        if (timing == null)
        {
            return super.read();
        }
        // elapsed is overwritten, not added to, so it holds only the duration of the latest read
        // that returned data.
        final long startTime = TimeUtil.nanoTime();
        final int amountRead = super.read();
        if (amountRead >= 0)
        {
            timing.elapsed = TimeUtil.nanoTime() - startTime;
        }
        return amountRead;
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, int bufferRemaining) throws IOException
    {
        if (timing == null)
        {
            return super.read(buffer, bufferOffset, bufferRemaining);
        }

        final long startTime = TimeUtil.nanoTime();
        final int read = super.read(buffer, bufferOffset, bufferRemaining);

        // Reads that return no bytes, including end of stream, leave the last recorded time in
        // place.
        if (read > 0)
        {
            timing.elapsed = TimeUtil.nanoTime() - startTime;
        }

        return read;
    }

}
