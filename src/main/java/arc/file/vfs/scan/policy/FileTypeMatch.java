/*
 * Enumerates the three type matches FILE, DIRECTORY and ANY as constants.
 */
package arc.file.vfs.scan.policy;

public enum FileTypeMatch
{
    FILE,
    DIRECTORY,
    ANY;
}
