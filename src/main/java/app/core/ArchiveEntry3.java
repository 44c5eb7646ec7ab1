package app.core;

/**
 * An entry read from an archive.
 */
public interface ArchiveEntry3 {

    boolean isDirectory();

    String getName();

    /**
     * The entry's type as the archive records it (a MIME type), or null.
     */
    String getPath();

    /**
     * The size of the entry's content, or -1 when unknown.
     */
    long getSize();

    SeekableInputStream getInputStream();
}
