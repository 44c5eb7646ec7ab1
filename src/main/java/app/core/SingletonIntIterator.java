/*
 * Yields one fixed value: hasNext stays true until the first call to next marks the value
 * consumed.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

public final class SingletonIntIterator implements IntIterator {

    private int value;
    private boolean consumed = false;

    public SingletonIntIterator(int value) {
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !consumed;
    }

    @Override
    public final int next() {
        consumed = true;
        return this.value;
    }
}
