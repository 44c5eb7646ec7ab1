/*
 * Enumerates three plain modes, SCAN, CHECK and PROCESS, with no behavior.
 */
package arc.file.vfs.scan;

public enum ScanMode
{
    SCAN,
    CHECK,
    PROCESS;
    
}
