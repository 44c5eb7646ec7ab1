package app.core;

/**
 * Interface for an object that can selectively include/exclude string values.
 * 
 */
public interface StringFilter {

    /**
     * Takes a value and its position; the filters here either ignore or record the index.
     */
    public default boolean accept(String value, int index) {
        return matches(value);
    }
  
    /**
     * Returns true when the string is included.
     */
    public default boolean matches(String s) {
        return accept(s, -1);
    }

}
