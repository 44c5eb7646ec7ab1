/*
 * Mutable pairing of a name with a size, whose equality and hash depend on the name alone.
 */
package app.core;

public final class NamedSize {
    public String name;
    public long size;

    public NamedSize(String name, long size) {
        this.name = name;
        this.size = size;
    }

    @Override
    public final boolean equals(Object o) {
        // size is ignored here, so two entries with the same name and different sizes are equal
        // and share a hash code.
        if (o instanceof NamedSize) {
            return StringJoiner.equalsNullSafe(this.name, ((NamedSize) o).name);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }
}
