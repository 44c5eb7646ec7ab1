/*
 * Typed reads from a raw map: getString returns the value's toString() or null when the key is
 * absent, and getBoolean returns the stored Boolean or the default.
 */
package app.core;

import java.util.Map;

public final class ArgMap {
    
    public Map map;
    
    public ArgMap(Map map) {
	this.map = map;
    }
    
    public final String getString(String key) {
	Object o = map.get(key);
	if (o == null) {
	    return null;
	} else {
	    return o.toString();
	}
    }
    
    public final Boolean getBoolean(String key, Boolean dflt) {
	// A value that isn't a Boolean throws ClassCastException here; the default applies only when
	// the key is absent or maps to null.
	Boolean val = (Boolean)map.get(key);
	if (val == null) {
	    return dflt;
	} else {
	    return val;
	}
    }
}
