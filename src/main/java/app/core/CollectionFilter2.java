/*
 * Pairs a collection of values with a test that accepts or rejects one object.
 */
package app.core;

import java.util.Collection;

public interface CollectionFilter2 {
    Collection values();

    boolean accepts(Object v);
}
