/*
 * Orders version strings: two integer strings compare numerically, so "9" comes before "10"; an
 * integer string sorts after any non-integer one; two non-integers compare lexically.
 */
package app.core;

import java.util.Comparator;

public final class VersionComparator implements Comparator {

    public final int compareVersions(String a, String b) {
        int result;
        boolean aInt = Utils.isInteger(a);
        boolean bInt = Utils.isInteger(b);
        if (aInt && bInt) {
            long ai = Long.parseLong(a);
            long bi = Long.parseLong(b);
            result = ai == bi ? 0 : ai < bi ? -1 : 1;
        } else if (aInt) {
            result = 1;
        } else if (bInt) {
            result = -1;
        } else {
            result = a.compareTo(b);
        }
        return result;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be Strings, or the cast throws ClassCastException.
        return compareVersions((String) o1, (String) o2);
    }
}
