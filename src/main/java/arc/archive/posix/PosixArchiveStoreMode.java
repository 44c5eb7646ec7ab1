/*
 * Declares three archive store modes, from read-only up to read-write-update.
 */
package arc.archive.posix;

public enum PosixArchiveStoreMode {
    READ_ONLY,
    READ_WRITE,
    READ_WRITE_UPDATE
}
