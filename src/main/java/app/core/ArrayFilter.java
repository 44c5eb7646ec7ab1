package app.core;

import java.util.Collection;
import java.util.Iterator;

public final class ArrayFilter implements StringFilter {

    // Instance.
    private StringFilter[] filters;
    boolean anyMatched;

    // Invoked by clients.
    public ArrayFilter(Collection col) {
        // Filters are copied in iteration order, and every element must be a StringFilter.
        filters = new StringFilter[col.size()];
        int i = 0;
        for (Iterator it = col.iterator(); it.hasNext();)
            filters[i++] = (StringFilter)it.next();
        anyMatched = false;
    }

    @Override
    public final boolean accept(String value, int index) {
        for (int i = 0; i < filters.length; ++i)
            if (filters[i].matches(value)) {
                anyMatched = true;
                return false;
            }
        return true;
    }

}
