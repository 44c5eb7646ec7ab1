/*
 * Wraps a filter and excludes every value it matches, storing that value's index in position.
 * position stays -1 until the first match, and each later match overwrites it.
 */
package app.core;

public class PositionFilter implements StringFilter {

    // Instance.
    private StringFilter filter;
    int position;

    // Invoked by clients.
    public PositionFilter(StringFilter f) {
        filter = f;
        position = -1;
    }

    @Override
    public final boolean accept(String value, int index) {
        if (filter.matches(value)) {
            position = index;
            return false;
        }
        return true;
    }

}
