/*
 * Defines a set of ints with membership, mutation, iteration and set algebra. The default union,
 * intersect and subtract are built on iterator and contains, and collect results in a new
 * MutableIntSet unless a shortcut returns an existing or copied set. Implementations such as
 * UniversalIntSet and SingletonIntSet override these to avoid iterating sets that cannot or need
 * not be enumerated.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

/* Represents the set of stored integer values */
public interface IntSet {

    IntSet copy();

    IntSet mutableCopy();

    int cardinality();

    boolean isEmpty();

    boolean contains(int v);

    boolean remove(int v);

    boolean add(int v);

    IntIterator iterator();

    default IntSet union(IntSet set) {
        // Checked first so the universal set is never iterated; the result is that same instance.
        if (set == UniversalIntSet.getInstance()) {
            return set; // avoid copying
        }

        if (isEmpty()) {
            return set.copy();
        }
        if (set.isEmpty()) {
            return this.copy();
        }
        // A complement set cannot be iterated here, so the call is reversed and the complement's
        // own union handles it.
        if (set instanceof ComplementIntSet) {
            // avoid iterating over the universe
            return set.union(this);
        }

        // Sized for disjoint inputs, which give the largest possible result.
        MutableIntSet res = new MutableIntSet(cardinality() + set.cardinality());
        IntIterator myIter = iterator();
        while (myIter.hasNext()) {
            res.add(myIter.next());
        }
        IntIterator otherIter = set.iterator();
        while (otherIter.hasNext()) {
            res.add(otherIter.next());
        }
        return res;
    }

    default IntSet intersect(IntSet set) {
        // Only this set is iterated and the argument is probed with contains, so the argument may
        // be a UniversalIntSet.
        if (isEmpty() || set.isEmpty()) {
            return EmptyIntSet.getInstance();
        }
        MutableIntSet res = new MutableIntSet(cardinality());
        IntIterator iter = iterator();
        while (iter.hasNext()) {
            int v = iter.next();
            if (set.contains(v)) {
                res.add(v);
            }
        }
        return res;
    }

    default IntSet subtract(IntSet other) {
        MutableIntSet res = new MutableIntSet(cardinality());
        IntIterator iter = this.iterator();
        while (iter.hasNext()) {
            int v = iter.next();
            if (!other.contains(v)) {
                res.add(v);
            }
        }
        return res;
    }
    
    default boolean containsAll(IntSet set2) {
        // These sets cannot be enumerated, so they count as not contained, even when this set is
        // universal; UniversalIntSet overrides this method to return true.
        if (set2 == UniversalIntSet.getInstance() || set2 instanceof ComplementIntSet) {
            return false;
        }
        IntIterator iter = set2.iterator();
        while (iter.hasNext()) {
            if (!this.contains(iter.next())) {
                return false;
            }
        }
        return true;
    }

}
