/*
 * Adapts an IntSet to IntPredicate. or merges two set-backed predicates into one predicate over
 * the union of their sets, instead of chaining the two tests.
 */
package app.core;

import java.util.function.IntPredicate;

/* Matches the values contained in a set */
public final class IntSetPredicate implements IntPredicate {
    
    public IntSet set;
    
    public IntSetPredicate(IntSet set) {
        if (set == null)
            throw new NullPointerException();
        this.set = set;
    }

    @Override
    public final boolean test(int arg0) {
        return this.set.contains(arg0);
    }
    
    @Override
    public final IntPredicate or(IntPredicate other) {
        if (other instanceof IntSetPredicate) {
            return new IntSetPredicate(this.set.union(((IntSetPredicate) other).set));
        }
        // Any other predicate kind falls back to the default short-circuit combination.
        return IntPredicate.super.or(other);
    }

    @Override
    public final String toString() {
        return "in {"+this.set+"}";
    }
    
    /**
     * Shared predicate that accepts every int.
     */
    public static final IntPredicate ALL_VALUES = (c) -> true;

    static {
        IntPredicate noValues = (c) -> false;
    }
}
