/*
 * Holder for timestamp, size, count, items and flags; the no-argument constructor sets timestamp
 * to the unset value -1, size and count to 0, and items to null.
 */
package app.core;

import java.util.List;

public final class Counters {
    private static long unset = -1L;

    public long timestamp;
    public long size;
    public long count;
    public List items;
    public long flags = 0;

    public Counters() {
        this(null, unset, 0, 0, null);

    }

    private Counters(
        String unused1,
        long timestamp,
        long size,
        long items,
        List flags) {

        this.timestamp = timestamp;

        this.size = 0;
        this.count = 0;
        this.items = null;
    }
}
