package app.core;

/**
 * Something that can report whether it is ready.
 */
public interface Condition2
{
    /**
     * Returns whether the implementation reports itself ready. No waiting is implied by the call.
     */
    boolean isReady();
}
