package arc.file.posix;

/**
 * The POSIX attributes of a file.
 */
public final class POSIXFileAttributes {

    /**
     * The kind of file.
     */
    public enum Type {
        DIRECTORY, FILE, SYMBOLIC_LINK, OTHER
    }
}
