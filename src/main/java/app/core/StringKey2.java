package app.core;

/** 
 * A wrapper around a String that hashes without regard to case, and compares and prints as that String;
 * it also implements Comparable.
 */
public final class StringKey2 implements Comparable {
    
    String value;

    @Override
    public final int hashCode() {
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }
    
    @Override
    public final boolean equals(Object other) {
        // Equality is decided case-insensitively by StringUtil.
        if (other instanceof StringKey2) {
            return StringJoiner.equalsIgnoreCaseNullSafe(value, ((StringKey2)other).value);
        }
        else return false;
    }

    @Override
    public final String toString() {
        return value;
    }

    /**
     * Case-sensitive order; throws ClassCastException for a non-StringKey2 and
     * NullPointerException if either value is null.
     */
    @Override
    public final int compareTo(Object other) {
        return this.value.compareTo(((StringKey2)other).value);
    }

}
