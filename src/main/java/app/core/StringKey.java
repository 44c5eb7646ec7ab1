package app.core;

public final class StringKey {
    private String value;

    public StringKey(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        // The held text is compared with the other object's toString(). A null argument is
        // compared as null.
        return Utils.equalsNullSafe(this.value, o == null ? null : o.toString());
    }

}
