/*
 * Keeps one StatusListener per thread: setCurrent stores it for the calling thread, getCurrent
 * returns it (or null if unset), and clearCurrent removes it.
 */
package app.core;

/**
 * Thread context for invocation.
 */
public final class ThreadContext {
    public static void setCurrent(final StatusListener l) {
        holder.set(l);
    }

    public static StatusListener getCurrent() {
        return (StatusListener) holder.get();
    }

    public static void clearCurrent() {
        holder.remove();
    }

    private static ThreadLocal holder = new ThreadLocal();
}
