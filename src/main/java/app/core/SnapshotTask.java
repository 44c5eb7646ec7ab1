package app.core;

import arc.licence.LicencedResource;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Deflates the data of a chunk at the given level, and marks the chunk deflated.
 */
final class SnapshotTask extends ArchiveTransform {

    /**
     * The chunk state of deflated data; chunks start in state 1, data as it is.
     */
    static final int DEFLATED = 2;

    private int level;

    SnapshotTask(LicencedResource resource, int level) {
        super(resource);
        // Levels outside 0..9 take the default compression.
        this.level = (level >= 0 && level <= 9) ? level : Deflater.DEFAULT_COMPRESSION;
    }

    @Override
    public void apply(ChunkEntry chunk) {
        if (!chunk.hasChunks()) {
            return;
        }
        Deflater deflater = new Deflater(level);
        try {
            deflater.setInput(dataOf(chunk));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length / 2 + 64);
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                out.write(buf, 0, deflater.deflate(buf));
            }
            chunk.setChunks(DEFLATED, out.toByteArray(), out.size());
        } finally {
            deflater.end();
        }
    }
}
