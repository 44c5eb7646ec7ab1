package app.core;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of named providers.
 */
public final class ProviderRegistry
{
	/**
	 * Test if a provider is registered under the given name. 
	 */
	public static boolean hasProvider(String name) {
	  return providers.containsKey(name);
	}
  
  /**
   * Get the provider registered under the part of the name before the first ':',
   * or under the whole name if it has no ':'.
   */
  public static ResourceProvider getProvider(String name) {
    int pos;
    if ( (pos = name.indexOf(':')) == -1 ) pos = name.length();
    String providerkey = pos == -1? name : name.substring(0, pos);
    return (ResourceProvider) providers.get(providerkey);
  }
  /**
   * Test if the name has a prefix before ':' under which a provider is registered. 
   */
  public static boolean hasProviderForScheme(String name) {
    int pos;
    if ( (pos = name.indexOf(':')) == -1 ) return false;
    String providerkey = pos == -1? name : name.substring(0, pos);
    return providers.containsKey(providerkey);
  }
  /**
   * Returns all registered provider names.
   */
  public static Collection getProviderNames() {
    return providers.keySet();
  }
  /** Registered providers by name. */
  private static Map providers = new TreeMap();
}
