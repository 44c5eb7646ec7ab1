package app.core;

/* A mapping between integer keys and integer values */
public interface IntIntMap {

    /**
     * Sets the value get returns for a key with no mapping.
     */
    void setDefaultReturnValue(int v);

    int getDefaultReturnValue();

    boolean containsKey(int key);

    int get(int key);

    void put(int key, int value);
}
