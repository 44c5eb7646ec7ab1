package app.core;

/**
 * An act, made from the content of an ActValue.
 */
public final class Act implements Value {

    public final Object content;

    public Act(Object content) {
        this.content = content;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.content);
    }
}
