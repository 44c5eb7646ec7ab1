package app.core;

/**
 * Hands the chunks of one archive entry to the archive writer, and ends the entry when its
 * chunks stop short of the closing one.
 */
final class EntryWriter {

    private ResourceEntry entry;
    private ArchiveWriter archive;
    private long chunks;
    boolean complete;

    EntryWriter(ResourceEntry entry, ArchiveWriter archive) {
        this.entry = entry;
        this.archive = archive;
    }

    void write(ChunkEntry chunk, AbortCheck abortCheck) {
        archive.loadWith(chunk, abortCheck);
        chunks++;
        // An entry ends with its closing chunk, or with a first chunk that holds no data.
        complete = chunk.last || (chunk.isEmptyEntry() && !chunk.hasChunks());
    }

    void finish(AbortCheck abortCheck) {
        if (!complete && chunks > 0) {
            ChunkEntry end = new ChunkEntry(entry.id, entry, chunks);
            end.last = true;
            write(end, abortCheck);
        }
    }
}
