package app.core;

public interface StringFilter {

    /**
     * Takes a value and its position; the filters here either ignore or record the index.
     */
    public boolean accept(String value, int index);

}
