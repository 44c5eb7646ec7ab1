/*
 * Declares an IOException subtype for archives, adding no fields or methods.
 */
package arc.archive.posix;

import java.io.IOException;

public class ExInvalidPosixArchive extends IOException {
}
