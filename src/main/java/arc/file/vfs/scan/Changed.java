/*
 * Enumerates five kinds of change, from NOTHING through NOT_FOUND, as constants.
 */
package arc.file.vfs.scan;

public enum Changed
{
    NOTHING,
    METADATA,
    CONTENT,
    TYPE,
    NOT_FOUND;
}
