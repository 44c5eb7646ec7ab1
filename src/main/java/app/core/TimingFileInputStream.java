/*
 * Reads a file through FileArcInput and, when timing is given and checksum is null, stores the
 * nanoseconds of the latest read that returned data in the record's elapsed field. A non-null
 * checksum turns timing off, and this class uses the checksum only as that switch.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.Checksum;

public final class TimingFileInputStream extends FileArcInput
{
    private TimingRecord timing;
    private Checksum checksum;

    public TimingFileInputStream(final File file, final TimingRecord ___timing,
                                 final Checksum ___checksum)
        throws FileNotFoundException
    {
        super(file);

        timing = ___timing;
        checksum = ___checksum;
    }

    @Override
    public int read() throws IOException
    {
        // Timing applies only with a record and no checksum. Every other combination is a plain
        // read.
        if (timing == null || checksum != null)
        {
            return super.read();
        }

        final long startTime = TimeUtil.nanoTime();

        final int amountRead = super.read();

        if (amountRead >= 0)
        {
            // End of stream returns -1, which leaves elapsed as it was.
            timing.elapsed = TimeUtil.nanoTime() - startTime;
        }

        return amountRead;
    }

    @Override
    public int read(final byte[] buffer, final int bufferOffset, final int bufferRemaining) throws IOException
    {
        if (timing == null || checksum != null)
        {
            return super.read(buffer, bufferOffset, bufferRemaining);
        }

        final long startTime = TimeUtil.nanoTime();

        final int read = super.read(buffer, bufferOffset, bufferRemaining);

        // Only reads that delivered bytes replace the stored duration.
        if (read > 0)
        {
            timing.elapsed = TimeUtil.nanoTime() - startTime;
        }

        return read;
    }
}

// class TimingFileInputStream
