package arc.file.matching;

/**
 * The archive formats that imports can package files in, with the MIME type that
 * ArchiveRegistry knows each by.
 */
public enum ArchiveFormat {
    AAR("application/arc-archive"),
    ZIP("application/zip"),
    TAR("application/x-tar"),
    TAR_GZ("application/x-gzip");

    public final String mimeType;

    ArchiveFormat(String mimeType) {
        this.mimeType = mimeType;
    }
}
