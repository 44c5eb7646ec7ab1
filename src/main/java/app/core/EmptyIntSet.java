package app.core;

import net.sf.saxon.z.IntIterator;

/**
 * A shared immutable set with no values.
 */
public final class EmptyIntSet implements IntSet {

    private static final EmptyIntSet INSTANCE = new EmptyIntSet();

    public static EmptyIntSet getInstance() {
        return INSTANCE;
    }

    private EmptyIntSet() {
    }

    @Override
    public final IntSet copy() {
        return this;
    }

    @Override
    public final IntSet mutableCopy() {
        return new MutableIntSet();
    }

    @Override
    public final int cardinality() {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean contains(int value) {
        return false;
    }

    @Override
    public final boolean remove(int value) {
        throw new UnsupportedOperationException("EmptyIntSet is immutable");
    }

    @Override
    public final boolean add(int value) {
        throw new UnsupportedOperationException("EmptyIntSet is immutable");
    }

    @Override
    public final IntIterator iterator() {
        // a range that ends before it starts
        return new RangeIntIterator(0, 1, -1);
    }
}
