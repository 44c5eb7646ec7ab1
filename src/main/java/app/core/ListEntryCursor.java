/*
 * Forward cursor over a list of entries. It keeps a position index and a list of visited indices.
 * next returns the next item unless an equal item sits at a visited index, and hasNext reports
 * whether any index from the current position is unvisited.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry cursor over a list of entries that skips entries already visited.
 */
public final class ListEntryCursor implements EntryCursor, Cloneable {

    /**
     * Position of the next item next() will inspect; peek offsets are relative to it.
     */
    private int index = 0;
    private List items;
    private List visited;
    /**
     * Stays -1, since nothing in the class changes it.
     */
    private long mark = -1;

    public ListEntryCursor(EvalContext2 entry) {
        items = null;
        visited = new ArrayList();
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#peek(int)
     */
    @Override
    public EvalContext2 peek(int relativeIndex) {
        int absIndex = index + relativeIndex;

        // A negative result from index + relativeIndex reaches items.get, which throws
        // IndexOutOfBoundsException.
        if (absIndex < items.size()) {
            return (EvalContext2) items.get(absIndex);
        } else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#hasNext()
     */
    @Override
    public boolean hasNext() {
        // A null list counts as empty.
        if (items == null) {
            return false;
        }
        
        for (int i = index; i < items.size(); i++) {
            // contains autoboxes i, so visited is searched for Integer index values.
            if (!visited.contains(i)) {
                return true;
            }
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#next()
     */
    @Override
    public EvalContext2 next() {
        EvalContext2 entry = null;
        
        while (index < items.size()) {
            entry = (EvalContext2) items.get(index);
            
            // Check to see if this entry was already visited.
            int i = 0;
            boolean alreadySeen = false;
            // Scans the whole list for each candidate, so a duplicate of a visited entry is
            // skipped too. For example, with [a, b, a] and index 0 visited, both copies of a are
            // skipped.
            for (i = 0; i < items.size(); i++) {
                if (((EvalContext2) items.get(i)).equals(entry)) {
                    if (visited.contains(i)) {
                        alreadySeen = true;
                        break;
                    }
                }
            }
            
            // The index advances whether the entry is returned or skipped.
            index++;
            if (!alreadySeen) {
                return entry;
            }
        }
        
        // Null marks the end of the list.
        return null;
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: copies share items and visited, and only index and mark are
        // independent.
        return super.clone();
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#totalSize()
     */
    @Override
    public long totalSize() {
        return ReadBuffer.sizeOf(items);
    }

    /* (non-Javadoc)
     * @see app.core.EntryCursor#getMark()
     */
    @Override
    public long getMark() {
        return mark;
    }

}
