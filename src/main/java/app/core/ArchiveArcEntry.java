package app.core;

import arc.archive.ca.impl.io.ArchiveReader;

import java.io.IOException;
import java.util.LinkedList;

/**
 * An entry of an AAR version 3 archive. Its content stream reads the entry's chunks in order,
 * from the first to the closing one, and hands each through the reader's pipeline, which decodes
 * it and passes it back to this entry through load.
 */
final class ArchiveArcEntry implements ArchiveEntry3 {

    private ArchiveReader reader;
    private ChunkEntry first;
    private ResourceEntry owner;
    private LinkedList loaded = new LinkedList();
    private boolean started;
    private boolean ended;
    private SeekableInputStream stream;

    ArchiveArcEntry(ArchiveReader reader, ChunkEntry first) {
        this.reader = reader;
        this.first = first;
        this.owner = first.owner;
    }

    @Override
    public boolean isDirectory() {
        return "//DIRECTORY//".equals(owner.getPath());
    }

    @Override
    public String getName() {
        return owner.label;
    }

    @Override
    public String getPath() {
        return owner.getPath();
    }

    @Override
    public long getSize() {
        return owner.size;
    }

    /**
     * Takes a chunk handed on by the pipeline, when it belongs to this entry.
     */
    synchronized void load(ChunkEntry chunk) {
        if (chunk.owner == owner) {
            loaded.add(chunk);
        }
    }

    void close() {
        ended = true;
    }

    /**
     * The next chunk of data, decoded, or null after the last.
     */
    private ChunkEntry nextChunk() throws IOException {
        if (ended) {
            return null;
        }
        ChunkEntry chunk;
        if (!started) {
            started = true;
            // An entry without data has no further chunks.
            if (first.length == 0) {
                ended = true;
                return null;
            }
            reader.readChunkData(first);
            chunk = first;
        } else {
            chunk = reader.readChunk(ArchiveReader.ChunkDataAction.READ);
            if (chunk == null || chunk.last) {
                ended = true;
                return null;
            }
        }
        reader.deliverChunk(chunk);
        synchronized (this) {
            if (loaded.isEmpty()) {
                throw new IOException("Archive entry is no longer the current entry: " + getName());
            }
            return (ChunkEntry) loaded.removeFirst();
        }
    }

    @Override
    public SeekableInputStream getInputStream() {
        if (stream == null) {
            stream = new SeekableInputStream() {
                private ChunkEntry chunk;
                private int position;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    while (chunk == null || position >= chunk.length) {
                        chunk = nextChunk();
                        position = 0;
                        if (chunk == null) {
                            return -1;
                        }
                    }
                    int n = Math.min(len, chunk.length - position);
                    chunk.readBytes(position, b, off, n);
                    position += n;
                    return n;
                }

                /**
                 * Unknown: the data is read until its closing chunk.
                 */
                @Override
                public long remaining() {
                    return -1;
                }

                @Override
                public long length() {
                    return owner.size;
                }
            };
        }
        return stream;
    }
}
