/*
 * Keeps one process-wide configuration, loaded from a ConfigFile and saved back to it. Because
 * ConfigFile caches its parsed element, getConfig and saveConfig work on the same instance, so
 * edits made to the element from getConfig are what saveConfig writes. getConfig returns null
 * until setConfigFile has been called.
 */
package app.core;

import java.io.File;

/**
 * Holds the application configuration loaded from a {@link ConfigFile}.
 * As an {@link EntryHandler} it only counts the entries it is offered and
 * always returns false.
 */
public class ConfigStore implements EntryHandler {

    private static ConfigFile configFile;
    private static XmlElement config;

    public synchronized static XmlElement getConfig() {
        return config;
    }

    public synchronized static void setConfigFile(ConfigFile configFile) {
        ConfigStore.configFile = configFile;
        ConfigStore.config = configFile.getConfig();
    }

    public synchronized static void saveConfig() {
        if (ConfigStore.configFile != null) {
            File f = ConfigStore.configFile.file;
            XmlElement conf = ConfigStore.configFile.getConfig();
            try {
                // Writes only when the file is new or writable, creating parent directories first;
                // failures are printed, not thrown.
                if (!f.exists() || f.canWrite()) {
                    f.getParentFile().mkdirs();
                    ConfigFile.writeConfig(f, conf);
                }
            } catch (Throwable t) {
                System.err.println(String.format("Failed to write configuration to file %s: %s", f, t));
            }
        }
    }

    private long count = 0;

    public long getCount() {
        return count;
    }

    @Override
    public boolean handle(ArchiveTask task, String scope, ArchiveState state, ArchiveSource type) {
        count++;
        return false;
    }
}
