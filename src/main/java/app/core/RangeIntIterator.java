/*
 * Yields start, start+step and so on while within limit inclusive, counting up for a positive step
 * and down otherwise; e.g. start 1, step 2, limit 5 yields 1, 3, 5.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

public final class RangeIntIterator implements IntIterator {

    private int current;
    private int step;
    private int limit;

    public RangeIntIterator(int start, int step, int limit) {
        this.current = start;
        this.step = step;
        this.limit = limit;
    }

    @Override
    public final boolean hasNext() {
        if (step > 0) {
            return current <= limit;
        }
        return current >= limit;
    }

    @Override
    public final int next() {
        int ret = current;
        current += step;
        return ret;
    }
}
