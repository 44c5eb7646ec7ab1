package app.core;

import arc.archive.ArchiveRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Receives an output that is an archive and extracts it into a directory (an output asked for
 * with "-decompress true"). The output's MIME type names the archive type.
 */
public final class ArchiveExtractor implements OutputSink {

    private File dir;
    private boolean overwrite;
    private boolean readOnly;

    public ArchiveExtractor(File dir, boolean overwrite, boolean readOnly) {
        this.dir = dir;
        this.overwrite = overwrite;
        this.readOnly = readOnly;
    }

    @Override
    public final void copyTo(SeekableInputStream in, String type) throws IOException {
        ArchiveIterator it = ArchiveRegistry.createInputArchive(in, new MimeTypeImpl(type));
        try {
            ArchiveEntry2.extractArchive(it, dir, true, overwrite, readOnly, null, false);
        } finally {
            it.close();
        }
    }

    @Override
    public final int getConcurrency() {
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void close() {
    }
}
