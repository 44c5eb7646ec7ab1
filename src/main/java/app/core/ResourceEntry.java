package app.core;

/**
 * Directory-style entry whose natural order is by length alone.
 */
public final class ResourceEntry 
        implements 
            ArchiveEntry3, 
            Comparable {

    public long length;
    public MimeType source;
    public long modified;
    public String  label;
    
    private boolean hidden;
    
    /**
     * Entries built this way are never hidden.
     */
    public ResourceEntry(long length, MimeType source, String label, long modified) {
        this(length, source, label, modified, false);
    }

    public ResourceEntry(long length, MimeType source, String label, long modified, boolean isTemp) {
        this.length = length;
        this.source = source;
        this.label = label;
        this.modified = modified;
        this.hidden = isTemp;
    }

    @Override
    public final String getPath() {
        return source != null ? source.getName() : null;
    }

    /**
     * Throws ClassCastException for other types. Equal lengths compare as 0 even when labels
     * differ.
     */
    @Override
    public final int compareTo(Object other) {
        return this.compareLength((ResourceEntry)other);
    }

    /**
     * Explicit comparisons avoid the overflow and truncation of subtracting two longs into an int.
     */
    public final int compareLength(ResourceEntry other) {
        if (this.length < other.length) {
            return -1;
        }
        else if (this.length > other.length) {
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
        return modified;
    }

    /**
     * This entry carries no content; opening a stream always throws.
     */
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
        return hidden;
    }
    
}
