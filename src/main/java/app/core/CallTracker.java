/*
 * Keeps a process-wide call nesting depth: beginCall raises it and endCall lowers it, so each
 * begin must be matched by an end for the depth to come back to zero. Every method is static and
 * synchronized on the class, so updates to the depth from different threads do not interleave. The
 * id returned by beginCall is what endCall expects back.
 */
package app.core;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class to keep track of nesting levels in calls.
 */
public final class CallTracker
{
    private static volatile boolean enabled = false;
    private static volatile boolean tracing = false;
    private static AtomicLong counter = new AtomicLong();
    private static int depth = 0;
    private static Map entries = new TreeMap();

    public static synchronized long beginCall(final Object ___source, final Object ___context)
    {
        return beginCallInternal(___source, ___context, true);
    }

    private static synchronized long beginCallInternal(
        final Object ___source, final Object ___context, final boolean ___log)
    {
        ++depth;
        return -1;
    }

    public static synchronized void endCall(final long id, final Object ___source, final Object ___context)
    {
        endCallInternal(id, ___source, ___context, true);
    }

    private static synchronized void endCallInternal(
        final long ___id, final Object ___source, final Object ___context,
        final boolean log)
    {
        --depth;
        // Minus one marks a call with no stored entry, so the map is only touched for other ids.
        if (___id != -1)
        {
            entries.remove(Long.valueOf(___id));
        }
    }
}
