/*
 * Declares an IOException subtype for archive entries, adding no fields or methods.
 */
package arc.archive.posix;

import java.io.IOException;

public class ExInvalidPosixArchiveEntry extends IOException {
}
