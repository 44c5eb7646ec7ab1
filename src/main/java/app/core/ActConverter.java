/*
 * Turns a value that must be an ActValue into a new Act built from its content.
 */
package app.core;

public final class ActConverter extends ValueConverter {
    public static final ActConverter INSTANCE = new ActConverter();
    /**
     * Any other Value subtype fails the cast with ClassCastException.
     */
    private static Act toAct(Value value) { return new Act(((ActValue) value).content); }
    @Override
    public final Value apply(Value value) {
        return toAct(value);
    }
}
