package app.core;

/**
 * The shared on and off values.
 */
public enum Flag implements Value {
    ON, OFF
}
