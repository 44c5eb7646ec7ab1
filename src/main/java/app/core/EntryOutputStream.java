package app.core;

import arc.licence.LicencedResource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content stream of an entry being added to an AAR version 3 archive. Data is cut into
 * chunks of bufferSize bytes and handed downstream: the first chunk (offset 0) starts the entry,
 * and, when the entry holds data, a closing chunk (last) ends it.
 */
final class EntryOutputStream extends OutputStream {

    LicencedResource downstream;
    long entryId;
    private ResourceEntry entry;
    private int bufferSize;
    private byte[] buffer;
    private int count;
    private long chunkIndex;
    private boolean closed;

    EntryOutputStream(ResourceEntry entry, int bufferSize) {
        this.entry = entry;
        this.entryId = entry.id;
        this.bufferSize = bufferSize;
        this.buffer = new byte[bufferSize];
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Archive entry is closed: " + entry.label);
        }
        while (len > 0) {
            // A full buffer goes out only when more data follows, so close sends the last one.
            if (count == buffer.length) {
                sendChunk();
            }
            int n = Math.min(len, buffer.length - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
        }
    }

    private void sendChunk() {
        ChunkEntry chunk = new ChunkEntry(entryId, entry, chunkIndex++);
        if (count > 0) {
            chunk.setChunks(1, buffer, count);
            chunk.flagsValue = count;
            buffer = new byte[bufferSize];
            count = 0;
        }
        downstream.loadWith(chunk, null);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        boolean hasData = chunkIndex > 0 || count > 0;
        if (count > 0 || chunkIndex == 0) {
            sendChunk();
        }
        if (hasData) {
            ChunkEntry end = new ChunkEntry(entryId, entry, chunkIndex++);
            end.last = true;
            downstream.loadWith(end, null);
        }
    }
}
