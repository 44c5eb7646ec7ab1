package app.core;

/**
 * A MIME type, such as "application/zip", known by its name. Two types are equal when their names
 * are.
 */
public class MimeType {

    private String name;

    public MimeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The character set of the content, or null when the type names none.
     */
    public String getCharset() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MimeType && StringJoiner.equalsNullSafe(name, ((MimeType) other).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
