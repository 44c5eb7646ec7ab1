/*
 * Keeps the logging directory and enabled flag in static fields, loaded once from the logging
 * element of the ConfigStore configuration and written back whenever they change. Each save
 * rebuilds the logging element, persists the whole configuration and then runs every registered
 * FileOperation listener. getLogDirectory performs the one-time load; isEnabled only reads the
 * fields, so it returns false until a load or configure has set a directory.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Logging settings kept in the configuration store.
 */
public final class LoggingSettings {
    private static File baseDirectory;
    private static File logDirectory;
    private static boolean loaded = false;
    private static boolean loggingEnabled = false;
    /**
     * Registered FileOperation instances, created on first registration; each instance is added at
     * most once.
     */
    private static List listeners = null;

    public static void addListener(final FileOperation instance) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(instance)) {
            listeners.add(instance);
        }
    }

    private static void notifyListeners() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid,
            FileNotFoundException {
        if (listeners != null) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileOperation listener = (FileOperation) i.next();
                // Listeners run in registration order; an exception from one skips the rest and
                // propagates out to the setter that triggered the save.
                listener.perform();
            }
        }
    }

    public static boolean isEnabled() {
        // Logging counts as enabled only with a directory: a stored enabled=true with no directory
        // still gives false.
        if (logDirectory == null) {
            return false;
        } else {
            return loggingEnabled;
        }
    }

    /**
     * Get the logging directory
     *
     */
    public static File getLogDirectory() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if (!loaded) {
            try {
                final XmlElement logging = ConfigStore.getConfig().findOrCreateNode("logging", false);
                if (logging != null) {
                    final String dir = logging.selectValue("directory");
                    if (dir == null) {
                        logDirectory = null;
                    } else {
                        logDirectory = new File(dir);
                    }
                    loggingEnabled = logging.getBoolean("enabled", false);
                }
            } finally {
                // Marked loaded even if reading throws, so a failed load is not retried and the
                // fields keep whatever values were set before the failure.
                loaded = true;
            }
        }
        return logDirectory;
    }

    public static void setEnabled(final boolean state) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
            XPath.ExInvalid, FileNotFoundException {
        // The second branch is reached only when state is false, so turning logging off is ignored
        // while no directory is set; every other change is stored and saved.
        if (loggingEnabled == state) {
            // Do nothing
        } else if (loggingEnabled && (logDirectory == null)) {
            // Enabled without a directory: leave the setting unchanged
        } else {
            loggingEnabled = state;
            saveSettings();
        }
    }

    public static void configure(final File logDirectory, final boolean enabled) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
        LoggingSettings.logDirectory = logDirectory;
        LoggingSettings.loggingEnabled = enabled;
        saveSettings();
    }

    private static void saveSettings() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid,
            FileNotFoundException {
        // The old logging element is removed before a new one is added, so repeated saves do not
        // pile up logging elements; with no directory the new element stays empty and the enabled
        // flag is not persisted.
        final XmlElement oldLogging = ConfigStore.getConfig().findOrCreateNode("logging", false);
        if (oldLogging != null) {
            ConfigStore.getConfig().removeChild(oldLogging);
        }

        final XmlElement logging = new XmlElement("logging");
        ConfigStore.getConfig().addChild(logging);
        if (logDirectory != null) {
            logging.addChild(new XmlElement("directory", logDirectory.getAbsolutePath()));
            logging.addChild(new XmlElement("enabled", Boolean.toString(loggingEnabled)));
        }

        ConfigStore.saveConfig();
        notifyListeners();
    }

    public static String getLogPath() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if (getLogDirectory() != null) {
            return getLogDirectory().getAbsolutePath();
        }
        // An empty string rather than null when no directory is configured.
        return "";
    }

    public static void setBaseDirectory(final File f) {
        baseDirectory = f;
    }

    public static File getBaseDirectory() {
        return baseDirectory;
    }

}
