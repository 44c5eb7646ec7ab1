/*
 * Enumerates an IntervalSet in ascending order: current steps through each range and jumps to the
 * next range's start at each range end. index -1 marks that next has not been called yet. Example:
 * [1-2],[5-5] yields 1, 2, 5.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

/* internal class used by iterator */
final class IntervalSetIterator implements IntIterator {

    private IntervalSet set;
    private int index = 0;
    private int current = 0;

    public IntervalSetIterator(IntervalSet v) {
        this.set = v;
        this.index = 0;
        this.current = 0;
        this.index = -1;
        this.current = Integer.MIN_VALUE;    
    }

    @Override
    public final boolean hasNext() {
        if (index < 0) {
            return set.size > 0;
        }
        // Iteration ends once current reaches the last range's end.
        return current < set.ends[set.rangeCount - 1];
    }

    @Override
    public final int next() {
        if (index < 0) {
            // at start
            index = 0;
            current = set.starts[0];
            return current;
        }
        if (current != set.ends[index]) {
            return ++current;
        }
        // next index?
        current = set.starts[++index];
        return current;
    }
}
