package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An archive writer that writes to a RandomAccessFile and supports seeking within it.
 */
public final class Storage extends ArchiveWriter3
{

    /** The underlying random access file object */
    private RandomAccessFile file;

    /**
     * Constructs an instance of this class on top of the specified file object with the specified buffer size.
     *
     * @param file The file object to use as storage
     * @param bufferSize The size of the internal buffer to use to write file data to disk
     * @throws IOException Thrown by the ArchiveWriter constructor
     */
    public Storage(final File file, final int bufferSize) throws IOException
    {
        // Goes through the overload with an extra parameter so the RandomAccessFile can be opened
        // before super() runs and still be kept in the field.
        this(file, bufferSize, null);
    }

    /*
    PRIVATE CONSTRUCTOR
    */
    /**
     * Constructs an instance of this class on top of the specified file object with the specified buffer size. This
     * constructor is necessary because of the fact that we can't execute a statement prior to the call to super(). The
     * name parameter is simply ignored.
     *
     * @param file The file object to use as storage
     * @param bufferSize The size of the internal buffer to use to write file data to disk
     * @param dummy A dummy parameter (used only to make this constructor different from the public constructor
     * @throws IOException Thrown by the ArchiveWriter constructor
     */
    private Storage(final File file, final int bufferSize, final String dummy) throws IOException
    {
        // Mode "rw" creates the file if it does not exist; null is passed on as the archive name.
        this(new RandomAccessFile(file, "rw"), bufferSize, null);
    }

    /*
    PRIVATE CONSTRUCTOR
    */
    /**
     * Constructs an instance of this class on top of the specified random access file object with the specified buffer
     * size. This constructor is necessary because we can't execute a statement prior to the call to super().
     *
     * @param file The random access file object to use as storage
     * @param bufferSize The size of the internal buffer to use to write file data to disk
     * @param name The name passed on to the archive writer
     * @throws IOException Thrown by the ArchiveWriter constructor
     */
    private Storage(final RandomAccessFile file, final int bufferSize, final String name) throws IOException
    {
        // The output stream and the field wrap the same RandomAccessFile, so seek() moves the
        // position that later writes start from.
        super(new RandomAccessFileOutputStream(file), bufferSize, name, true);
        this.file = file;
        // Erase the randomly-accessed file in case it already contains data
        file.setLength(0);
    }

    /**
     * @see ArchiveWriter#finish()
     */
    @Override
    public final void finish() throws IOException
    {
        // The writer is finished before the file is closed, so its buffered data is written while
        // the file is still open.
        super.finish();
        file.close();
    }

    /**
     * @see ArchiveWriter#isRandomAccess()
     */
    @Override
    public final boolean isRandomAccess()
    {
        // Always true, matching the seek() support below.
        return true;
    }

    /**
     * @see ArchiveWriter#seek(long)
     */
    @Override
    protected final void seek(final long position) throws IOException
    {
        // Positions are byte offsets from the start of the file, which was truncated to zero
        // length at construction.
        file.seek(position);
    }

}
