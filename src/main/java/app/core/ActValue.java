package app.core;

/**
 * A value holding an act's content, before it is converted to an Act.
 */
public final class ActValue implements Value {

    public final Object content;

    public ActValue(Object content) {
        this.content = content;
    }
}
