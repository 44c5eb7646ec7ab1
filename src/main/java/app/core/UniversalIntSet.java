/*
 * Represents the set of all ints as one shared instance. contains and containsAll always return
 * true, union absorbs any set, and mutation throws. Because the set cannot be iterated, the other
 * operations build their results differently: intersect copies the argument and subtract builds a
 * ComplementIntSet.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

public final class UniversalIntSet implements IntSet {

    private static UniversalIntSet INSTANCE = new UniversalIntSet();

    public static UniversalIntSet getInstance() {
        return INSTANCE;
    }

    private UniversalIntSet() {
    }

    @Override
    public final IntSet copy() {
        return this;
    }

    @Override
    public final IntSet mutableCopy() {
        // An editable universal set is the complement of an empty MutableIntSet.
        return new ComplementIntSet(new MutableIntSet());
    }

    @Override
    public final int cardinality() {
        // No finite count fits, so Integer.MAX_VALUE is reported; SingletonIntSet.containsAll
        // relies on this exceeding 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean contains(int vchar) {
        return true;
    }

    @Override
    public final boolean remove(int c) {
        throw new UnsupportedOperationException("IntUniversalSet is immutable");
    }

    @Override
    public final boolean add(int c) {
        throw new UnsupportedOperationException("IntUniversalSet is immutable");
    }

    @Override
    public final IntIterator iterator() {
        // union and containsAll check for this set before iterating.
        throw new UnsupportedOperationException("Cannot enumerate an infinite set");
    }

    @Override
    public final IntSet union(IntSet o) {
        return this;
    }

    @Override
    public final IntSet intersect(IntSet o) {
        return o.copy();
    }

    @Override
    public final IntSet subtract(IntSet set) {
        // Everything minus everything is empty; any other set S becomes the complement of a copy
        // of S.
        if (set instanceof UniversalIntSet) {
            return EmptyIntSet.getInstance();
        }
        return new ComplementIntSet(set.copy());
    }
    
    @Override
    public final boolean containsAll(IntSet other) {
        return true;
    }

}
