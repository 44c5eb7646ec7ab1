/*
 * Exposes an LruMap through the raw java.util.Map interface. Each method forwards to the single
 * private LruMap, so capacity, eviction and ordering are whatever LruMap implements.
 */
package arc.utils;

import app.core.LruMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every Map operation delegates to its LruMap. The class adds no behaviour of its own.
 */
public final class LRUCache
  implements
    Map
{
  /**
   * The sole backing store, created once and never replaced.
   */
  private final LruMap map = new LruMap();

  @Override
  public final String toString() { return map.toString(); }

  @Override
  public final void clear() { map.clear(); }

  @Override
  public final boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  @Override
  public final boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  @Override
  public final Set entrySet() { return map.entrySet(); }

  @Override
  public final Object get(Object key) { return map.get(key); }

  @Override
  public final boolean isEmpty() { return map.isEmpty(); }

  @Override
  public final Set keySet() { return map.keySet(); }

  @Override
  public final Object put(
    Object key,
    Object value
  ) {
    return
        map.put(
          key,
          value
        );
  }

  /**
   * The parameter shadows the field, hence this.map; the argument's entries are added to the
   * backing LruMap.
   */
  @Override
  public final void putAll(Map map) { this.map.putAll(map); }

  @Override
  public final Object remove(Object key) { return map.remove(key); }

  @Override
  public final int size() { return map.size(); }

  @Override
  public final Collection values() { return map.values(); }

  static {
    new HashMap();
  }
}
