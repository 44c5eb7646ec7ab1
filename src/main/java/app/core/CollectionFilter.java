/*
 * Tracks which filters in a collection have matched any value. accept returns false on the value
 * that makes every filter matched at least once. For two filters, a value matching only the first
 * returns true, and a later value matching the second returns false.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionFilter implements StringFilter {

    // Instance.
    Collection items;
    private boolean[] matched;
    int matchCount;

    // Invoked by clients.
    public CollectionFilter(Collection filters) {
        items = filters;
        // The flags are matched by iteration position, so the collection must iterate in the same
        // order on every call.
        matched = new boolean[filters.size()];
        for (int i = 0; i < matched.length; ++i)
            matched[i] = false;
        matchCount = 0;
    }

    @Override
    public final boolean accept(String value, int index) {
        int i = 0;
        for (Iterator it = items.iterator(); it.hasNext(); ++i) {
            StringFilter filter = (StringFilter)it.next();
            // A filter that already matched is skipped, so repeat matches never count twice.
            if (matched[i] || !filter.matches(value))
                continue;
            if (++matchCount == items.size())
                return false;
            matched[i] = true;
        }
        return true;
    }

}
