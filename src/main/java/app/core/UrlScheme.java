/*
 * Defines a "url" value type that passes values through unchanged. A string counts as valid when
 * it begins with a built-in scheme name followed by a colon, or when ProviderRegistry reports a
 * provider for it. describe lists the same built-in schemes plus any registered provider names.
 */
package app.core;

import java.util.Collection;

@SuppressWarnings({ "rawtypes" })
public final class UrlScheme extends ValueType {

    private static final String[] SCHEMES;

    static {
        new UrlScheme();
        // The entries are stored without trailing colons; isValid and describe each append one.
        SCHEMES = new String[]{"http", "https", "file", "folder", "dods", "doi", "udp", "s3", "nfs", "microsoft"};
    }

    public UrlScheme() {
    }

    @Override
    public final int getTypeCode() {
        return 15;
    }

    @Override
    public final String getTypeName() {
        return "url";
    }

    @Override
    public final Class getValueClass() {
        return null;
    }

    @Override
    public final Object convert(Object value) {
        return value;
    }

    @Override
    public final String format2(Object value) {
        return value.toString();
    }

    @Override
    public final boolean isValid(String value) {
        // The prefix match is case-sensitive, so "HTTP:x" fails here and falls through to the
        // provider check.
        for (String scheme : SCHEMES) {
            if (value.startsWith(scheme + ":")) return true;
        }
        // The whole value is passed to the registry, not just its scheme prefix.
        if (ProviderRegistry.hasProviderForScheme(value)) return true;
        return false;
    }

    @Override
    public final String describe() {
        String r = "URL of the form [";
        boolean first = true;
        for (String scheme : SCHEMES) {
            if (first) {
                first = false;
            } else {
                r += ", ";
            }
            r += scheme;
            // No entry ends in a colon, so each one is rendered like "http:<path>".
            if (!scheme.endsWith(":")) {
                r += ":";
            }
            r += "<path>";
        }
        Collection schemes = ProviderRegistry.getProviderNames();
        if (Utils.isNotEmpty(schemes)) {
            for (Object name : schemes) {
                r += ", " + name + ":<path>";
            }
        }
        r += "]";
        return r;
    }

}
