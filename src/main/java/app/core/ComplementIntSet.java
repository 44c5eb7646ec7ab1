package app.core;

import net.sf.saxon.z.IntIterator;

/**
 * Every int except the values of another set, the exclusions. It can't be enumerated, so the set
 * operations work on the exclusions.
 */
public final class ComplementIntSet implements IntSet {

    private final IntSet exclusions;

    public ComplementIntSet(IntSet exclusions) {
        this.exclusions = exclusions;
    }

    @Override
    public final IntSet copy() {
        return new ComplementIntSet(this.exclusions.copy());
    }

    @Override
    public final IntSet mutableCopy() {
        return new ComplementIntSet(this.exclusions.mutableCopy());
    }

    @Override
    public final int cardinality() {
        // as for the universal set, Integer.MAX_VALUE stands for all ints
        return Integer.MAX_VALUE - this.exclusions.cardinality();
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean contains(int value) {
        return !this.exclusions.contains(value);
    }

    @Override
    public final boolean remove(int value) {
        return this.exclusions.add(value);
    }

    @Override
    public final boolean add(int value) {
        return this.exclusions.remove(value);
    }

    @Override
    public final IntIterator iterator() {
        throw new UnsupportedOperationException("Cannot enumerate an infinite set");
    }

    @Override
    public final IntSet union(IntSet other) {
        if (other instanceof ComplementIntSet) {
            return new ComplementIntSet(this.exclusions.intersect(((ComplementIntSet) other).exclusions));
        }
        return new ComplementIntSet(this.exclusions.subtract(other));
    }

    @Override
    public final IntSet intersect(IntSet other) {
        if (other instanceof ComplementIntSet) {
            return new ComplementIntSet(this.exclusions.union(((ComplementIntSet) other).exclusions));
        }
        return other.subtract(this.exclusions);
    }

    @Override
    public final IntSet subtract(IntSet other) {
        if (other instanceof UniversalIntSet) {
            return EmptyIntSet.getInstance();
        }
        if (other instanceof ComplementIntSet) {
            return ((ComplementIntSet) other).exclusions.subtract(this.exclusions);
        }
        return new ComplementIntSet(this.exclusions.union(other));
    }
}
