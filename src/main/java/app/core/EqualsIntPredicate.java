/*
 * Tests whether an int equals the public value field, which starts at 10 and can be reassigned by
 * callers.
 */
package app.core;

import java.util.function.IntPredicate;

public final class EqualsIntPredicate implements IntPredicate {

    public int value = 10;

    public EqualsIntPredicate(int countBefore) {
    }

    @Override
    public final boolean test(int arg0) {
        if (arg0 == value) {
            return true;
        }
        return false;
    }
}
