/*
 * Wraps another NamespaceLookup so that the empty key resolves to a fixed default value when
 * defaults are requested, and the key listing ends with that empty key.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class DefaultKeyLookup implements NamespaceLookup
{
    private NamespaceLookup delegate;
    private String defaultValue;
    
    public DefaultKeyLookup(NamespaceLookup delegate, String defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }
    
    @Override
    public final String lookup(String key, boolean includeDefault) {
        // The empty key is answered here only when includeDefault is true, so lookup("", false)
        // still goes to the delegate.
        if (includeDefault && key.isEmpty()) { 
            return defaultValue;
        } else {
            return delegate.lookup(key, includeDefault);
        }
    }
    
    @Override
    public final Iterator keys() {
        ArrayList list = new ArrayList(10);
        Iterator keys = delegate.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            // Empty keys from the delegate are dropped so that the one appended after the loop
            // appears exactly once.
            if (key.length() != 0) { 
                list.add(key);
            }
        }
        list.add("");
        return list.iterator();                
    }
    
}
