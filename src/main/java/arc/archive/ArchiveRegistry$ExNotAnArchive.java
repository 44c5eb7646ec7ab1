package arc.archive;

import app.core.MimeType;

import java.util.List;

/**
 * The input data was not an archive (or not recognized as such)
 */

public final class ArchiveRegistry$ExNotAnArchive extends Throwable {

    /**
     * Supported type names are joined with ", "; the result is an empty string when none are
     * registered.
     */
    private static String getSupportedTypeNames() {
        String xx = null;
        List types = ArchiveRegistry.getSupportedTypes();
        for (int i = 0; i < types.size(); i++) {
            if (xx == null) {
                xx = ((MimeType) types.get(i)).getName();
            } else {
                xx += ", " + ((MimeType) types.get(i)).getName();
            }
        }

        return xx == null ? "" : xx;
    }

    public ArchiveRegistry$ExNotAnArchive(String mimeType) {
        // The list of names reflects the registry at the moment the exception is constructed.
        super("Cannot read MIME type " + mimeType + " as an archive. Expected one of [" + getSupportedTypeNames() + "]");
    }
}
