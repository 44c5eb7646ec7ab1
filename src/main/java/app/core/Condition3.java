package app.core;

/**
 * Single-method check for whether a condition holds at the time of the call.
 */
public interface Condition3 {

    /**
     * Returns <b>true</b> if the condition is met.
     */
    boolean isSatisfied();

}
