package app.core;

import arc.licence.LicencedResource;

import java.io.IOException;

/**
 * Work done on one chunk of an archive entry on its way through the archive pipeline: apply
 * changes the chunk's data (this one leaves it as it is), deliver hands the chunk on to the
 * resource the transform was made for.
 */
public class ArchiveTransform {

    protected LicencedResource resource;

    public ArchiveTransform(LicencedResource resource) {
        this.resource = resource;
    }

    public void apply(ChunkEntry chunk) throws IOException {
    }

    public void deliver(ChunkEntry chunk, AbortCheck abortCheck) {
        resource.loadWith(chunk, abortCheck);
    }

    /**
     * The chunk's data as one array.
     */
    static byte[] dataOf(ChunkEntry chunk) {
        byte[] data = new byte[chunk.length];
        chunk.readBytes(0, data, 0, chunk.length);
        return data;
    }
}
