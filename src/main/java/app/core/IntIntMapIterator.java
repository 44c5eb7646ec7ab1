/*
 * Walks an IntIntHashMap's slot arrays in index order and yields the key of each occupied slot, so
 * the order follows hash slots rather than insertion order.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

/* Iterates over the keys of an IntIntHashMap */
final class IntIntMapIterator implements IntIterator {

    private int index = 0;
    private IntIntHashMap map;

    public IntIntMapIterator(IntIntHashMap map) {
        this.map = map;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        // Advances index to the next occupied slot, so hasNext must be called before each next to
        // skip empty slots.
        for (; index < map.keys.length; index++) {
            if (map.occupied[index]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int next() {
        return map.keys[index++];
    }
}
