/*
 * Stores int-to-int mappings in three parallel arrays, using open addressing with linear probing.
 * findSlot locates either a key's slot or the empty slot where that key would go, and get, put and
 * containsKey all start from that one lookup. Each new key passes through onKeyAdded, which grows
 * the table through rehash once size passes threshold. rehash rebuilds the arrays and reinserts
 * every entry through put. Keys are never removed, so occupied slots only accumulate.
 */
package app.core;

import net.sf.saxon.z.IntIterator;

/* An open-addressing hash map that maps integer keys to integer values */
public final class IntIntHashMap implements IntIntMap {
    
    /**
     * Fraction of slots that may fill before the table grows; rehash clamps it into the range 0.01
     * to 0.99 before using it.
     */
    private double loadFactor;
    
    public IntIntHashMap() {
        // Default: a capacity request of 8 at load 0.25, which rehash turns into 32 slots with a
        // threshold of 8.
        this(8, 0.25D);
    }
    public IntIntHashMap(int initialCapacity) {
        this(initialCapacity, 0.25D);
    }
    public IntIntHashMap(int initialCapacity, double loadFactor) {
        this.loadFactor = loadFactor;
        this.rehash(initialCapacity);
    }

    @Override
    public final void setDefaultReturnValue(int v) {
        this.defaultReturnValue = v;
    }

    @Override
    public final int getDefaultReturnValue() {
        return defaultReturnValue;
    }

    @Override
    public final boolean containsKey(int key) {
        return occupied[findSlot(key)];
    }

    @Override
    public final int get(int key) {
        int slot = findSlot(key);
        if (occupied[slot]) {
            return values[slot];
        }
        return defaultReturnValue;
    }

    @Override
    public final void put(int key, int value) {
        int slot = findSlot(key);
        if (occupied[slot]) {
            values[slot] = value;
            return;
        }
        this.keys[slot] = key;
        this.values[slot] = value;
        this.occupied[slot] = true;
        onKeyAdded();
    }

    /**
     * Returned by get for absent keys. It is Integer.MAX_VALUE unless changed, so a stored
     * MAX_VALUE cannot be told apart from a missing key without calling containsKey.
     */
    private int defaultReturnValue = Integer.MAX_VALUE;
    private int capacity;
    private int size;
    private int threshold;
    private int rehashThreshold;
    private int shift;
    private int mask;

    int[] keys;
    private int[] values;
    boolean[] occupied;

    private int hash(int key) {
        // Multiplies by a fixed odd constant and keeps the high bits. shift is 31 minus
        // log2(capacity), so with 32 slots the product is shifted by 26 and masked to 5 bits.
        return (key * 0x4F1BBCDD >> this.shift) & this.mask;
    }

    private int findSlot(int key) {
        // Probes downward, wrapping from 0 to capacity-1 through the mask; the loop ends only at
        // the key itself or at an empty slot.
        for (int i = hash(key);; i = (i - 1) & mask) {
            if (!occupied[i]) {
                return i;
            }
            if (keys[i] == key) {
                return i;
            }
        }
    }

    private void onKeyAdded() {
        this.size += 1;
        // 2^30 is the largest table size rehash will produce, so more keys than that are refused.
        if (this.size <= 1073741824) {
            if (this.threshold < this.size) {
                // Growth only happens while size is at most rehashThreshold, which is loadFactor
                // times 2^30. Example: with 32 slots and a threshold of 8, the ninth key calls
                // rehash(9), giving 64 slots and a threshold of 16.
                if (this.size <= this.rehashThreshold) {
                    this.rehash(this.size);
                }
            }
        } else {
            throw new RuntimeException("number of keys mapped exceeds 1073741824");
        }
    }

    private void rehash(int newCapacity) {
        // allocating capacity to accommodate the number of hashed keys based on the specified loadFactor
        if (newCapacity < this.size) {
            newCapacity = this.size;
        }
        double loadFactor = this.loadFactor;
        if (loadFactor < 0.01D) {
            loadFactor = 0.01D;
        } else if (loadFactor > 0.99D) {
            loadFactor = 0.99D;
        }
        int scale = 1;
        int i;
        // Doubles i from 2 until i times loadFactor reaches newCapacity, counting the doublings in
        // scale so that i always equals 2 to the power scale.
        for (i = 2; ((double) i * loadFactor) < newCapacity && i < 1073741824; ++scale) {
            i <<= 1;
        }
        int fetched = this.capacity;
        // When the computed size equals the current one, nothing is rebuilt. On first use capacity
        // is 0, so the constructor always allocates the arrays.
        if (i != fetched) {
            this.capacity = i;
            this.threshold = (int) ((double)i * loadFactor);
            this.rehashThreshold = (int)(loadFactor * 1073741824D);
            this.shift = 31 - scale;
            this.mask = i - 1;

            int[] oldKeys = this.keys;
            int[] oldValues = this.values;
            boolean[] oldOccupied = this.occupied;

            // size is reset because reinserting through put counts each entry again via
            // onKeyAdded.
            this.size = 0;
            this.keys = new int[i];
            this.values = new int[i];
            this.occupied = new boolean[i];
            if (oldKeys != null) {
                for (int index = 0; index < fetched; ++index) {
                    if (oldOccupied[index]) { // re-mapping the old keys and values
                        this.put(oldKeys[index], oldValues[index]);
                    }
                }
            }
        }
    }
    @Override
    public final String toString() {
        CharBuffer buf = new CharBuffer(256);
        buf.append2("{");
        IntIterator iter = new IntIntMapIterator(this);
        int c = 0;
        while (iter.hasNext()) {
            int key = iter.next();
            int value = this.get(key);
            buf.append2(" "+key+":"+value+",");
            // Stops after 101 entries and appends an ellipsis. For a non-empty map, the last
            // character written (a comma or a dot) is then overwritten with the closing brace.
            if (c++ >= 100) {
                buf.append2("....");
                break;
            }
        }
        buf.setCharAt(buf.length() - 1, '}');
        return buf.toString();
    }
}
