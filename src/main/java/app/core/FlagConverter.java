/*
 * Maps a FlagValue to the shared Flag.ON or Flag.OFF constant, depending on its enabled field.
 */
package app.core;

public final class FlagConverter extends ValueConverter {
    public static final FlagConverter INSTANCE = new FlagConverter();
    private static Flag toFlag(Value value) { return ((FlagValue) value).enabled ? Flag.ON : Flag.OFF; }
    @Override
    public final Value apply(Value value) {
        return toFlag(value);
    }
}
