/*
 * Wraps name-value pairs in a map for lookup by name, treats an absent map as an empty set, and
 * converts values to integers on demand.
 */
package app.core;

import arc.parameter.ExInvalidParameterValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParameterSet {

    private Map<String, String> values;

    public ParameterSet() {

    }

    /**
     * A null collection leaves the map unset; duplicate names keep the last value, since later
     * puts overwrite earlier ones.
     */
    public ParameterSet(Collection<NameValuePair> nvps) {

        if (nvps != null) {

            values = new HashMap<String, String>();

            for (NameValuePair nvp : nvps) {
                values.put(nvp.name, nvp.value);
            }
        }
    }

    public final int size() {
        return values == null ? 0 : values.size();
    }

    public final Set<String> getNames() {
        // Returns null rather than an empty set when no map exists, so callers must check for
        // null.
        return values == null ? null : values.keySet();
    }

    public final String getValue(String name) {
        return values == null ? null : values.get(name);
    }

    /**
     * The default is used only when the name is absent; a present but unparsable value raises
     * ExInvalidParameterValue carrying the parse error's message.
     */
    public final int getInt(String name, int default_value) throws ExInvalidParameterValue {

        String value = getValue(name);
        if (value == null) {
            return default_value;
        }
        try {
            return IntegerType.parseValue(value);
        } catch (Throwable e) {
            throw new ExInvalidParameterValue(name, value, e.getMessage());
        }
    }
}
