package app.core;

/**
 * A value that is enabled or disabled.
 */
public final class FlagValue implements Value {

    public final boolean enabled;

    public FlagValue(boolean enabled) {
        this.enabled = enabled;
    }
}
