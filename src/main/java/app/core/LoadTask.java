package app.core;

import arc.licence.LicencedResource;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the data of a deflated chunk back to its original length (the chunk's flagsValue).
 * Other chunks pass as they are.
 */
final class LoadTask extends ArchiveTransform {

    LoadTask(LicencedResource resource) {
        super(resource);
    }

    @Override
    public void apply(ChunkEntry chunk) throws IOException {
        if (chunk.state != SnapshotTask.DEFLATED || !chunk.hasChunks()) {
            return;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(dataOf(chunk));
            byte[] data = new byte[chunk.flagsValue];
            int length = 0;
            while (length < data.length) {
                int n = inflater.inflate(data, length, data.length - length);
                if (n == 0 && (inflater.finished() || inflater.needsInput())) {
                    throw new IOException("Archive is corrupt: chunk holds less data than recorded");
                }
                length += n;
            }
            chunk.setChunks(1, data, length);
        } catch (DataFormatException e) {
            throw new IOException("Archive is corrupt: " + e.getMessage());
        } finally {
            inflater.end();
        }
    }
}
