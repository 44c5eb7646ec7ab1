package app.core;

/* frame holding the value of one level of the per-thread context stack*/
public final class ContextFrame{
    /**
     * Package-private; set by callers of pushContext and read by member() with no arguments.
     */
    Object value;
}
