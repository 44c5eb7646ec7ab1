/*
 * Maps a FlagValue to a NumberValue, giving 1.0 when enabled and 0.0 when not.
 */
package app.core;

public final class BoolToNumberConverter extends ValueConverter {
    public static final BoolToNumberConverter INSTANCE = new BoolToNumberConverter();
    /**
     * The cast throws ClassCastException for a value that is not a FlagValue.
     */
    public static NumberValue toNumber(Value value) { return new NumberValue(((FlagValue) value).enabled ? 1.0 : 0.0); }
    @Override
    public final Value apply(Value value) {
        return toNumber(value);
    }
}
