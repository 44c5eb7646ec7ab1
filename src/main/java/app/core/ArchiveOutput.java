package app.core;

import arc.archive.ArchiveXmlOutput;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An archive being written, as ArchiveRegistry.createOutputArchive hands it out: each entry is
 * started with putEntry, its content written to getOutputStream and ended with closeEntry; close
 * ends the archive.
 */
public abstract class ArchiveOutput {

    /**
     * Starts an entry.
     *
     * @param type the entry's MIME type ("//DIRECTORY//" for a directory), or null
     * @param name the path of the entry in the archive
     * @param size the content length, or -1 when unknown
     */
    public void putEntry(String type, String name, long size) throws IOException {
    }

    public void closeEntry() throws IOException {
    }

    public abstract OutputStream getOutputStream();

    /**
     * Checks that data of the given format may be added. Any may, unless the writer restricts it.
     */
    public void checkFormat(String dataFormat, String dataSpecifier, long size) throws ArchiveXmlOutput.ExInvalidType {
    }

    /**
     * Completes the archive.
     */
    public void finish() throws IOException {
    }

    public void close() throws IOException {
        finish();
    }

    public final void addDirectoryEntry(String name) throws IOException {
        putEntry("//DIRECTORY//", name, 0);
        closeEntry();
    }

    /**
     * Adds an entry holding all of the input. The size is known when the input is seekable.
     */
    public final void addEntry(String type, String name, InputStream in) throws ArchiveXmlOutput.ExInvalidType, IOException {
        long size = (in instanceof SeekableInputStream) ? ((SeekableInputStream) in).length() : -1;
        checkFormat(type, name, size);
        putEntry(type, name, size);
        StreamCopy.copy(in, getOutputStream());
        closeEntry();
    }
}
