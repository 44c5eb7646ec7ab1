/*
 * Collects into a set each distinct value whose length is within minLength and maxLength,
 * inclusive. accept returns true on every path, so it never excludes a value.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

public final class LengthRangeFilter implements StringFilter {

    // Instance.
    private int minLength;
    private int maxLength;
    Set seen;

    // Invoked by clients.
    public LengthRangeFilter(int min, int max) {
        minLength = min;
        maxLength = max;
        seen = null;
    }

    @Override
    public final boolean accept(String value, int index) {
        if (value.length() < minLength)
            return true;
        if (value.length() > maxLength)
            return true;
        // The set is created on the first value in range. With min 2 and max 4, "abc" is stored
        // and "a" is not.
        if (seen == null)
            seen = new HashSet();
        seen.add(value);
        return true;
    }

}
