package app.core;

import net.sf.saxon.z.IntHashSet;
import net.sf.saxon.z.IntIterator;

/**
 * A set of ints that can be added to and removed from, held in a hash set.
 */
public final class MutableIntSet implements IntSet {

    private final IntHashSet values;

    public MutableIntSet() {
        this(8);
    }

    public MutableIntSet(int capacity) {
        this.values = new IntHashSet(capacity);
    }

    @Override
    public final IntSet copy() {
        return mutableCopy();
    }

    @Override
    public final IntSet mutableCopy() {
        MutableIntSet res = new MutableIntSet(cardinality());
        IntIterator iter = iterator();
        while (iter.hasNext()) {
            res.add(iter.next());
        }
        return res;
    }

    @Override
    public final int cardinality() {
        return this.values.size();
    }

    @Override
    public final boolean isEmpty() {
        return this.values.isEmpty();
    }

    @Override
    public final boolean contains(int value) {
        return this.values.contains(value);
    }

    @Override
    public final boolean remove(int value) {
        return this.values.remove(value);
    }

    @Override
    public final boolean add(int value) {
        return this.values.add(value);
    }

    @Override
    public final IntIterator iterator() {
        return this.values.iterator();
    }
}
