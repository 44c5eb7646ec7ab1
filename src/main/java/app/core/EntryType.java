package app.core;

/**
 * The kind of an archive entry.
 */
public enum EntryType {
    FILE, DIRECTORY
}
