package app.core;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The version information of this program, read once from the version.properties resource beside
 * this class. Keys are kept in sorted order.
 */
public final class VersionInfo {

    private static VersionInfo instance;

    private final Map<String, String> values = new TreeMap<>();

    private VersionInfo() {
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            Properties p = new Properties();
            if (in != null) {
                p.load(in);
            }
            for (String key : p.stringPropertyNames()) {
                values.put(key, p.getProperty(key));
            }
        } catch (Throwable t) {
            throw Utils.toUnchecked(t);
        }
    }

    public static synchronized VersionInfo getInstance() {
        if (instance == null) {
            instance = new VersionInfo();
        }
        return instance;
    }

    public static VersionInfo get() {
        return getInstance();
    }

    public final String get(String key) {
        return values.get(key);
    }

    public final Collection<String> keys() {
        return values.keySet();
    }

    public final String value(String key) {
        return get(key);
    }
}
