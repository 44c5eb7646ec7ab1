package app.core;

public final class StringKey {
    private String value;

    public StringKey(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        // The held text is compared with another key's text, or else with the other object's
        // toString(). A null argument is compared as null.
        return Utils.equalsNullSafe(this.value, o == null ? null
                : o instanceof StringKey ? ((StringKey) o).value : o.toString());
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

}
