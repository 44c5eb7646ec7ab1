/*
 * Describes an archive entry from an id, a mime type, a label and a size. The label serves as both
 * name and string form, and the path is the mime type's name, or null when there is none. Content
 * cannot be opened, because getInputStream always throws UnsupportedOperationException.
 */
package app.core;

/**
 * Directory-style entry whose natural order is by id alone.
 */
public final class ResourceEntry 
        implements 
            ArchiveEntry3, 
            Comparable {

    public long id;
    public MimeType mimeType;
    public long size;
    public String  label;
    
    private boolean directory;
    
    /**
     * Entries built this way are never directories.
     */
    public ResourceEntry(long id, MimeType mimeType, String label, long size) {
        this(id, mimeType, label, size, false);
    }

    public ResourceEntry(long id, MimeType mimeType, String label, long size, boolean directory) {
        this.id = id;
        this.mimeType = mimeType;
        this.label = label;
        this.size = size;
        this.directory = directory;
    }

    @Override
    public final String getPath() {
        return mimeType != null ? mimeType.getName() : null;
    }

    /**
     * Throws ClassCastException for other types. Equal ids compare as 0 even when labels
     * differ.
     */
    @Override
    public final int compareTo(Object other) {
        return this.compareId((ResourceEntry)other);
    }

    /**
     * Explicit comparisons avoid the overflow that subtracting two longs and narrowing to int
     * could cause; for example, ids 5 and 9 give -1.
     */
    public final int compareId(ResourceEntry other) {
        if (this.id < other.id) {
            return -1;
        }
        else if (this.id > other.id) {
            return 1;
        }
        return 0;
    }

    @Override
    public final String getName() {
        return label;
    }
    
    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final SeekableInputStream getInputStream() {
        throw new UnsupportedOperationException();
    }
    
    
    @Override
    public final String toString() {
        return label;
    }
    
    @Override
    public final boolean isDirectory() {
        return directory;
    }
    
}
