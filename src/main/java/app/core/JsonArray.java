package app.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array: its values in order, as JsonObject holds them.
 */
public final class JsonArray implements Iterable<Object> {
    public List<Object> list = new ArrayList<>();

    JsonArray() {
    }

    /**
     * The items of a Java array.
     */
    public JsonArray(Object array) {
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
    }

    @Override
    public Iterator<Object> iterator() {
        return list.iterator();
    }
}
