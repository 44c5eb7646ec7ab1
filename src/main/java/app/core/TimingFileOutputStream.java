/*
 * Writes to a file through FileOutputStream. When a timing record is given, each write sits
 * between two TimeUtil.nanoTime calls, and this class writes no result into the record.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TimingFileOutputStream extends FileOutputStream
{
    private TimingRecord timing;

    public TimingFileOutputStream(final File file, final TimingRecord ___timing)
        throws FileNotFoundException
    {
        super(file);

        timing = ___timing;
    }

    @Override
    public void write(final int ___int) throws IOException
    {
        // Without a record, each write goes straight to FileOutputStream.
        if (timing == null)
        {
            super.write(___int);
            return;
        }

        TimeUtil.nanoTime();

        super.write(___int);

        TimeUtil.nanoTime();
    }

    @Override
    public void write(final byte[] buffer, final int bufferOffset, final int bufferRemaining)
        throws IOException
    {
        // Without a record, each array write goes straight to FileOutputStream.
        if (timing == null)
        {
            super.write(buffer, bufferOffset, bufferRemaining);
            return;
        }

        TimeUtil.nanoTime();

        super.write(buffer, bufferOffset, bufferRemaining);

        TimeUtil.nanoTime();
    }
}

// class TimingFileOutputStream
