/*
 * Holds exactly one int as an immutable IntSet: add and remove throw, and copy returns the same
 * instance. intersect and subtract answer from the single value by returning this or the empty
 * set, and mutableCopy gives an editable MutableIntSet holding the value.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

public final class SingletonIntSet implements IntSet {

    public int value;

    public SingletonIntSet(int value) {
        this.value = value;
    }

    @Override
    public final IntSet copy() {
        return this;
    }

    @Override
    public final IntSet mutableCopy() {
        MutableIntSet res = new MutableIntSet();
        res.add(value);
        return res;
    }

    @Override
    public final int cardinality() {
        return 1;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean contains(int vchar) {
        return this.value == vchar;
    }

    @Override
    public final boolean remove(int vchar) {
        throw new UnsupportedOperationException("IntSingletonSet is immutable");
    }

    @Override
    public final boolean add(int vchar) {
        throw new UnsupportedOperationException("IntSingletonSet is immutable");
    }

    @Override
    public final IntIterator iterator() {
        return new SingletonIntIterator(this.value);
    }

    @Override
    public final IntSet union(IntSet o) {
        // Copies the other set through mutableCopy and adds the value to that copy, leaving the
        // argument unchanged.
        IntSet ret = o.mutableCopy();
        ret.add(value);
        return ret;
    }

    @Override
    public final IntSet intersect(IntSet o) {
        if (o.contains(this.value)) {
            return this;
        }
        return EmptyIntSet.getInstance();
    }

    @Override
    public final IntSet subtract(IntSet o) {
        if (o.contains(this.value)) {
            return EmptyIntSet.getInstance();
        }
        return this;
    }
    @Override
    public final boolean containsAll(IntSet other) {
        // Rejects larger sets by cardinality before iterating, which also rejects a
        // UniversalIntSet (cardinality Integer.MAX_VALUE) without calling its throwing iterator.
        // Only an empty set or one holding just value passes.
        if (other.cardinality() > 1) {
            return false;
        }
        IntIterator iter = other.iterator();
        while (iter.hasNext()) {
            if (this.value != iter.next()) {
                return false;
            }
        }
        return true;
    }
}
