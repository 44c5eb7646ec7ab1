package app.core;

/**
 * A numeric value.
 */
public final class NumberValue implements Value {

    public final double value;

    public NumberValue(double value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
