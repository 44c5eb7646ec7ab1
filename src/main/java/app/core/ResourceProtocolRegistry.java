/*
 * Keeps one process-wide map from scheme to protocol. Registration locks the map, and a second
 * registration of the same scheme throws an AssertionError, leaving the first one in place.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public final class ResourceProtocolRegistry {
  private static Map protocols = new HashMap();
  
  public static void register(String scheme, ResourceProtocol protocol) {
    synchronized (protocols) {
      if (protocols.containsKey(scheme))
        throw new AssertionError("Resource protocol already registered: " + scheme); 
      protocols.put(scheme, protocol);
    } 
  }
}
