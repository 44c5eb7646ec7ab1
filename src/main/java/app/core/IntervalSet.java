/*
 * Stores a set of ints as sorted, disjoint, inclusive ranges in the parallel arrays starts and
 * ends; only the first rangeCount entries are in use. contains and add locate a value with the
 * same binary search over the ranges. add then extends, merges or inserts a range, and resize
 * grows the arrays and sets rangeCount before the new slot is written. size caches the element
 * count and hashCache caches hashCode; every add or addRange resets that cache. Removal is not
 * supported.
 */
package app.core;

import java.util.Arrays;

import net.sf.saxon.z.IntIterator;

public final class IntervalSet implements IntSet {

    /**
     * Range i covers starts[i] through ends[i] inclusive; the array capacity may exceed
     * rangeCount.
     */
    public int[] starts, ends;
    public int rangeCount = 0;
    
    /**
     * -1 marks a hash that has not been computed yet.
     */
    private int hashCache = -1;
    int size = 0;
    
    public IntervalSet() {
        this.starts = new int[4];
        this.ends = new int[4];
        this.rangeCount = 0;
        this.size = 0;
        this.hashCache = -1;
    }
    
    /**
     * Keeps the given arrays rather than copying them. Callers must supply ranges sorted ascending
     * with no overlap, since the searches rely on that order. Example: starts {1,7} and ends {3,9}
     * give a size of 6.
     */
    public IntervalSet(int[] starts, int[] ends) {
        if (starts.length != ends.length)
            throw new IllegalArgumentException("Array lengths differ");
        this.starts = starts;
        this.ends = ends;
        this.rangeCount = starts.length;
        for (int i = 0; i < rangeCount; i++) {
            this.size += ends[i] - starts[i] + 1;
        }
    }

    @Override
    public final IntSet copy() {
        // The fresh instance has hashCache -1, so its hash is recomputed on first use.
        IntervalSet ret = new IntervalSet();
        ret.starts = new int[this.starts.length];
        System.arraycopy(this.starts, 0, ret.starts, 0, this.starts.length);
        ret.ends = new int[this.ends.length];
        System.arraycopy(this.ends, 0, ret.ends, 0, this.ends.length);
        ret.rangeCount = this.rangeCount;
        ret.size = this.size;
        return ret;
    }

    @Override
    public final IntSet mutableCopy() {
        return this.copy();
    }

    @Override
    public final int cardinality() {
        return size;
    }

    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    public final boolean contains(int value) {
        if (rangeCount == 0) {
            return false;
        }
        // Values outside the span of all ranges are rejected without searching.
        if (value > this.ends[rangeCount - 1])
            return false;
        if (value < this.starts[0])
            return false;
        
        // search, trying to find the surrounding range index
        int low = 0, high = rangeCount;
        // Ranges [1-3],[7-9], value 5: mid 1 ends at 9 but starts at 7, above 5, so high becomes
        // 1. Then mid 0 ends at 3, below 5, so low becomes 1 and the loop ends, returning false.
        do {
            int mid = low + (high - low) / 2;
            if (ends[mid] < value) {
                low = Math.max(mid, low + 1);
                continue;
            }
            if (starts[mid] <= value) {
                return true;
            }
            high = Math.min(mid, high - 1);
        } while (low != high);
        return false;
    }

    @Override
    public final boolean remove(int value) {
        throw new UnsupportedOperationException("remove");
    }

    @Override
    public final boolean add(int value) {
        this.hashCache = -1;
        if (rangeCount == 0) {
            // easy case
            this.resize(1);
            // resize has already set rangeCount to 1, so index rangeCount - 1 is the new slot.
            this.starts[rangeCount - 1] = value;
            this.ends[rangeCount - 1] = value;
            this.size++;
            return true;
        }
        if (value > this.ends[rangeCount - 1]) {
            // easy case 2
            // can merge last range?
            if (value == this.ends[rangeCount - 1] + 1) {
                this.ends[rangeCount - 1]++;
            } else {
                // A gap before value leaves the last range alone and opens a new one-element range
                // after it.
                this.resize(rangeCount + 1);
                this.starts[rangeCount - 1] = value;
                this.ends[rangeCount - 1] = value;
            }
            this.size++;
            return true;
        }
        if (value < this.starts[0]) {
            // the value is to the left of the first range. can we merge?
            if (value == this.starts[0] - 1) {
                // merge here
                this.starts[0]--;
            } else {
                // create new range
                this.resize(rangeCount + 1);
                // Shifts the old ranges right by one. rangeCount already includes the new slot, so
                // rangeCount - 1 old entries move.
                System.arraycopy(this.starts, 0, this.starts, 1, rangeCount - 1);
                System.arraycopy(this.ends, 0, this.ends, 1, rangeCount - 1);
                this.starts[0] = value;
                this.ends[0] = value;
            }
            this.size++;
            return true;
        }

        // add a range inbetween?
        // search, trying to find the surrounding range index
        int low = 0, high = rangeCount;
        do {
            int mid = low + (high - low) / 2;
            if (ends[mid] < value) {
                low = Math.max(mid, low + 1);
                continue;
            }
            if (starts[mid] <= value) {
                // value is inside
                return false;
            }
            high = Math.min(mid, high - 1);
        } while (low != high);
        // low is now the first range ending at or after value, i.e. the range to the right of the
        // gap that holds value.
        int idx = low;
        // check if previous range can be expanded
        if (idx > 0 && ends[idx - 1] + 1 == value) {
            idx--;
        } else if (idx < rangeCount - 1 && starts[idx + 1] - 1 == value) {
            // or if next range can be expanded
            idx++;
        }

        // can we merge with this range, extend to the right?
        if (ends[idx] + 1 == value) {
            // idx + 1 exists here: if idx were the last range, value would exceed the last end,
            // and the earlier branch would already have handled it.
            if (value == starts[idx + 1] - 1) {
                // merge idx and idx+1
                ends[idx] = ends[idx + 1];
                // Closes the gap left by the absorbed range idx + 1; rangeCount - idx - 2 is the
                // number of ranges after it.
                System.arraycopy(starts, idx + 2, starts, idx + 1, rangeCount - idx - 2);
                System.arraycopy(ends, idx + 2, ends, idx + 1, rangeCount - idx - 2);
                rangeCount--;
            } else {
                // simple extend here, since next isn't touching
                ends[idx]++;
            }
            this.size++;
            return true;
        }
        if (starts[idx] - 1 == value) {
            if (value == ends[idx - 1] + 1) {
                // merge idx and idx-1
                ends[idx - 1] = ends[idx];
                System.arraycopy(starts, idx + 1, starts, idx, rangeCount - idx - 1);
                System.arraycopy(ends, idx + 1, ends, idx, rangeCount - idx - 1);
                rangeCount--;
            } else {
                // simple extend here, since previous isn't touching
                starts[idx]--;
            }
            this.size++;
            return true;
        }

        // if wasn't caught before, create new range inbetween index and index + 1
        if (value > this.ends[idx]) {
            idx++;
        }
        this.resize(rangeCount + 1);
        try {
            System.arraycopy(starts, idx, starts, idx + 1, rangeCount - idx - 1);
            System.arraycopy(ends, idx, ends, idx + 1, rangeCount - idx - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        starts[idx] = value;
        ends[idx] = value;
        this.size++;
        return true;
    }

    /**
     * Doubles the capacity once when needed, which suffices because callers grow rangeCount by at
     * most one. Only the old rangeCount entries are copied, and the new count is stored
     * afterwards.
     */
    private void resize(int rangeCount) {
        if (this.starts.length < rangeCount) {
            int[] newstart = new int[this.starts.length << 1];
            int[] newend = new int[this.starts.length << 1];
            System.arraycopy(this.starts, 0, newstart, 0, this.rangeCount);
            System.arraycopy(this.ends, 0, newend, 0, this.rangeCount);
            this.starts = newstart;
            this.ends = newend;
        }
        this.rangeCount = rangeCount;
    }

    @Override
    public final IntIterator iterator() {
        return new IntervalSetIterator(this);
    }

    @Override
    public final String toString() {
        // Each range prints as start-end followed by a comma, e.g. "1-3,7-9,".
        CharBuffer buf = new CharBuffer(rangeCount << 3);
        for (int i = 0; i < rangeCount; i++) {
            buf.append2("" + starts[i] + "" + "-" + ends[i] + ",");
        }
        return buf.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        // For other IntSet kinds both sets must have the same cardinality and containsAll(obj) must
        // hold.
        if (obj instanceof IntSet) {
            // if we're comparing to another interval set, we can compare directly!
            if (obj instanceof IntervalSet) {
                // Compares range by range, so two interval sets are equal only when their range
                // lists match exactly.
                if (this.rangeCount != ((IntervalSet) obj).rangeCount)
                    return false;
                for (int i = 0; i < rangeCount; i++)
                    if (starts[i] != ((IntervalSet) obj).starts[i] || ends[i] != ((IntervalSet) obj).ends[i])
                        return false;
                return true;
            }
            // check subset
            return this.cardinality() == ((IntSet) obj).cardinality() && this.containsAll((IntSet) obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (this.hashCache == -1) {
            int res = 0x836A89F1; // fixed seed
            for (int idx = 0; idx < rangeCount; idx++) {
                // XORs, for each range, the start plus the end shifted left by 3 into a fixed
                // seed. The result is kept until the next add or addRange.
                res ^= this.starts[idx] + (this.ends[idx] << 3);
            }
            this.hashCache = res;
        }
        return this.hashCache;
    }
    
    public final void addRange(int start, int end) {
        // start must not exceed end. A single value goes through add, so add's merging rules
        // apply.
        if (start == end) {
            this.add(start);
            return;
        }
        this.hashCache = -1;
        if (rangeCount == 0) {
            // easy case
            this.resize(1);
            this.starts[rangeCount - 1] = start;
            this.ends[rangeCount - 1] = end;
            // size grows by the range length; for example, 5..9 adds 5.
            this.size += (end - start + 1);
            return;
        }
        if (start > this.ends[rangeCount - 1]) {
            // easy case 2
            // can merge last range?
            if (start == this.ends[rangeCount - 1] + 1) {
                // A range adjacent to the last one extends it rather than being appended. size
                // still grows by end - start + 1, since start lies past the old end.
                this.ends[rangeCount - 1] = end;
            } else {
                this.resize(rangeCount + 1);
                this.starts[rangeCount - 1] = start;
                this.ends[rangeCount - 1] = end;
            }
            this.size += (end - start + 1);
            return;
        }
        // A range lying wholly before the first one is always inserted as a new range, even when
        // end is one below starts[0].
        if (end < this.starts[0]) {
            // create new range
            this.resize(rangeCount + 1);
            System.arraycopy(this.starts, 0, this.starts, 1, rangeCount - 1);
            System.arraycopy(this.ends, 0, this.ends, 1, rangeCount - 1);
            this.starts[0] = start;
            this.ends[0] = end;
            this.size += (end - start + 1);
            return;
        }

        // range is inbetween: look for a gap that holds it entirely
        for (int i = 1; i < rangeCount; i++) {
            if (starts[i] > end) {
                if (ends[i - 1] < start) {
                    // add range inbetween, no merging on this trivial edition
                    this.resize(rangeCount + 1);
                    System.arraycopy(this.starts, i, starts, i + 1, rangeCount - i - 1);
                    System.arraycopy(this.ends, i, ends, i + 1, rangeCount - i - 1);
                    this.starts[i] = start;
                    this.ends[i] = end;
                    this.size += (end - start + 1);
                    return;
                }
            }
        }
        // overlapping ranges: add value by value
        for (int v = start; v <= end; v++) {
            this.add(v);
        }
    }
}
