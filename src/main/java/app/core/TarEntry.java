package app.core;

/**
 * An entry read from a tar or AAR version 2 archive: its name, the type recorded with it, and its
 * content.
 */
public final class TarEntry implements ArchiveEntry3 {

    private String name;
    private String link;
    private boolean directory;
    public SeekableInputStream content;
    private long size;

    public TarEntry(String name, String link, boolean directory, SeekableInputStream content, long size) {
        this.name = name;
        this.link = link;
        this.directory = directory;
        this.content = content;
        this.size = size;
    }

    /**
     * Directories are flagged, or named with a trailing '/'.
     */
    @Override
    public boolean isDirectory() {
        return directory || name.endsWith("/");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return link;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public SeekableInputStream getInputStream() {
        return content;
    }
}
