package app.core;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Represents a set of options that are shared throughout the import framework.
 */
public final class ImportOptions {
    /**
     * -1 means no id is set.
     */
    public long id = -1;
    /** An override name; when set, the destination gets a '/' suffix. */
    public String nameOverride = null;
    /** The collection path under which assets are created for directories, if set. */
    public String assetNamespace = null;
    public String decode;
    public boolean overwrite = false;
    /** The size, or -1 if none was set. */
    long size = -1L;
    /** The destination namespace. */
    public String namespace = null;
    String rootPath = null;
    boolean skipExisting = false;
    public String destination = null;
    boolean nameFromPath = true;

    String prefix = null;
    String suffix = null;

    private boolean cached;
    Collection sources;
    String label = null;
    XmlElement startReply = null;
    XmlElement endReply = null;
    boolean useReply = false;
    /** The attributes, looked up by key. */
    public Map attributes;
    List filters;
    public Boolean ignoreCase;
    boolean useCache;

    boolean createNamespaces;

    boolean createAssets;

    public boolean recursive;

    public boolean preserveTimes;

    boolean flatten;

    String lastName;

    boolean fastMode;

    /** The type of the named server task, or null to register no task. */
    public String taskType;
    /** Whether the work is counted before the task begins. */
    public boolean trackWork;
    /** The value sent as the task's "remove-after". */
    public long removeAfter;
    /** The number of completed units after which the progress is reported. */
    public int reportInterval = 100;
    /** Whether we want to track the number of bytes transferred. */
    public boolean trackBytes;

    /** Whether symbolic links are imported as assets. */
    boolean allowSymlinks = false;
    /** Whether we verify the checksum on content addition. */
    public boolean verifyChecksum;

    /** The parent collection asset: its id (or -1), else its path, else its name in parentNamespace. */
    public long parentId = -1;
    public String parentPath;
    public String parentName;
    public String parentNamespace;
    /** Whether the parent collection named parentName is created when it is missing. */
    public boolean createParent;
    /** Whether a failed server call (abortOnError) or local file (abortOnLocalError) stops the import. */
    public boolean abortOnError;
    public boolean abortOnLocalError;

    /**
     * Basic constructor that sets the default values.
     */
    public ImportOptions() {
        // Some of these repeat the field initialisers; recursive and preserveTimes default to
        // true.
        rootPath = null;
        skipExisting = false;
        startReply = null;
        endReply = null;
        useReply = false;
        recursive = true;
        preserveTimes = true;
        flatten = false;
        attributes = null;
        cached = false;
        filters = null;
        // ignoreCase is a public Boolean, so callers can also set it to null.
        ignoreCase = Boolean.TRUE;

        createNamespaces = true;
        createAssets = true;
        useCache = true;

        id = -1;
        // With this default, beginTask registers a named task unless taskType is set to null.
        taskType = "import";

        // Work tracking is off by default
        trackWork = false;
        // This value is sent unchanged as the task's "remove-after".
        removeAfter = 0;
        trackBytes = false;

        // Checksum verification is off by default
        verifyChecksum = false;
    }

    /**
     * Whether a size was set or not.
     */
    public final boolean hasSize() {
        if (size == -1L) {
            return false;
        }
        return true;
    }

    /**
     * Whether the name has been overridden.
     */
    public final boolean hasNameOverride() {
        if (nameOverride == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the name override, or the namespace if there is none.
     */
    public final String resolveName() {
        // The name override takes precedence; with neither field set, this returns null.
        return (nameOverride == null ? namespace : nameOverride);
    }

    /**
     * Sets the end reply and whether it is used.
     */
    public final void setReply(XmlElement replyTo, boolean asText) {
        endReply = replyTo;
        useReply = asText;
    }

    /**
     * Returns the attribute stored with the supplied key.
     */
    public final String getAttribute(String key) {
        // Returns null when no map is set or the key is absent; a value that is not a String
        // throws ClassCastException.
        return (attributes == null ? null : (String) attributes.get(key));
    }
}
