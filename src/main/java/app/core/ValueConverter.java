package app.core;

/**
 * Converts a value to a value of another type.
 */
public abstract class ValueConverter {

    public abstract Value apply(Value value);
}
