/*
 * Decodes a chunked archive from a seekable stream. open() reads the file header, which sets the
 * name charset and whether chunks carry CRCs. readChunk then walks records that each start with an
 * 8-byte type/length header: first, middle and last chunks of an entry, TOC records, and the final
 * last-TOC record. currentEntry ties middle and last chunks to the first chunk of the same entry.
 * All stream access goes through the busy-flag lock/unlock pair, and schedule hands ReadJobs to
 * ReaderWorker threads that close waits for before closing the stream.
 */
package arc.archive.ca.impl.io;

import app.core.ResourceEntry;
import app.core.SeekableInputStream;
import app.core.ByteCodec;
import app.core.ByteUtil;
import app.core.ChunkEntry;
import app.core.ReadBuffer;
import app.core.MimeType;
import app.core.ReadJob;
import app.core.ReaderWorker;
import arc.archive.ca.impl.io.ArchiveReader.ChunkDataAction;
import arc.archive.ca.impl.io.ArchiveReader.CRCError;
import arc.export.matching.ConsumerService;
import arc.export.matching.ConsumerService.Addition;
import arc.expression.ExpressionParser;
import arc.file.vfs.scan.log.ScanLog;
import arc.licence.LicencedResource;
import lombok.SneakyThrows;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.zip.CRC32;

public final class ArchiveReader implements ScanLog {
    public LicencedResource resource;
    private SeekableInputStream stream;
    /**
     * Non-null only when the file header says chunks carry CRCs; its presence widens chunk
     * trailers by 8 bytes (36 to 44 for first chunks, 24 to 32 for middle ones) and turns on
     * verifyChunk.
     */
    private CRC32 crc;
    /**
     * Zero means the stream starts with a 12-byte magic header; readHeader then stores the magic
     * value here, so afterwards it is non-zero and reset seeks to 12.
     */
    private long version;
    /**
     * Logical clock bumped by acknowledgeChunk and reported by currentTimeMillis.
     */
    private long counter;
    /**
     * Set while some thread holds the lock()/unlock() mutex; waiters counts threads blocked in
     * lock, so unlock only notifies when someone waits.
     */
    private boolean busy;
    private int waiters;
    /**
     * Every worker started by schedule; close sets it to null, which tells recycleWorker and
     * workerFinished that shutdown has begun.
     */
    private List readers;
    /**
     * Workers that finished a job and can take the next one; schedule pops from here before
     * starting a new thread.
     */
    private Stack idleReaders;
    /**
     * Started workers not yet reported through workerFinished; close waits for this to reach zero.
     */
    private int activeReaders;

    /**
     * When false, readTableOfContents returns null without touching the stream.
     */
    public boolean enabled;

    /**
     * Cached table of contents; stays null when the chain read back is empty, so a later call
     * reads the stream again.
     */
    private Addition toc;

    /**
     * Entry whose first chunk had data and whose last chunk has not been read yet; middle and last
     * chunks must carry its id.
     */
    private ResourceEntry currentEntry;
    /**
     * When false, verifyChunk stores the checksum on the chunk instead of checking it.
     */
    private boolean checkCrc = true;
    /**
     * Scratch area for fixed-size records; 44 bytes is the largest read into it, the first-chunk
     * trailer with a CRC.
     */
    private byte[] buffer = new byte[44];
    /**
     * Offset stamped on each new chunk; only deliverChunk changes it.
     */
    private long currentOffset;
    private Charset charset;
    /**
     * Data bytes of the last chunk left unread under ChunkDataAction.NOTHING, skipped at the start
     * of the next readNextChunk.
     */
    private long pendingSkip;

    public ArchiveReader(SeekableInputStream stream, long version, int flags) {
        this.stream = stream;
        this.version = version;
        crc = null;

        currentEntry = null;
        readers = null;
        toc = null;
        pendingSkip = 0;
        checkCrc = true;
        // charset stays null until open() runs, and every method that decodes names depends on it.
        charset = null;

        enabled = true;
    }

    /**
     * Must run before any chunk or entry read: it sets the charset for names, consumes the header,
     * and through the header's CRC flag fixes the trailer sizes used by later chunk reads.
     */
    public final void open() {
        charset = Charset.forName("UTF8");

        if (version == 0) {
            readFileHeader(true);
        } else {
            readFileHeader(false);
        }
    }

    /**
     * Releasing the workers and nulling readers first makes recycleWorker ignore workers that come
     * back; only after all have finished is the stream closed.
     */
    public final synchronized void close() throws IOException {
        /* First stop the readers. */


        if (readers != null) {
            for (ReaderWorker reader : (List<ReaderWorker>) readers) {
                reader.release();
            }
            readers = null;
        }

        // wait() gives up this monitor, which workerFinished needs in order to decrement
        // activeReaders and call notifyAll.
        while (activeReaders > 0) {
            try {
                wait();
            } catch (Throwable e) {
                // Ignore.
            }
        }

        if (stream != null) {
            // Taking the lock keeps the close from cutting into a chunk read held by another
            // thread.
            lock();
            try {
                stream.close();
                stream = null;
            } finally {
                unlock();
            }
        }
    }

    /**
     * Reads the table of contents backwards from the end of a random-access stream and caches it;
     * returns null when disabled, not seekable, position unknown or the stream ends early, and
     * always restores the original position.
     */
    @SneakyThrows
    public final Addition readTableOfContents() {
        if (!enabled) {
            return null;
        }

        if (toc != null) {
            return toc;
        }

        if (!stream.isRandomAccess()) {
            return null;
        }

        lock();
        try {
            /* First back up the stream, and remember where we were. */
            long pos = stream.getPosition();
            if (pos == -1) {
                return null;
            }

            try {
                /* Grab the very last entry. */
                long len = stream.length();
                // The final 32 bytes hold the last-TOC record: type at 0 (must be 5), the offset
                // of the newest TOC record at 8, then two longs not used here.
                stream.seek(len - 32);

                List list = new ArrayList();
                byte[] buf = new byte[32];
                if (!readFully(buf, 32)) {
                    return null;
                }

                int type = ByteUtil.readInt(buf, 0);
                long offset = ByteUtil.readLong(buf, 8);
                long numEntries = ByteUtil.readLong(buf, 16);
                long pos_c = ByteUtil.readLong(buf, 24); // Ignored

                if (type != 5) {
                    throw new Exception("Unexpected Chunk Type. Expected " +
                            "LAST_TOC_ENTRY, found " + type);
                }

                /* Now read the TOC entries in reverse. */
                buf = new byte[20];
                // Each TOC record is 20 bytes: type 4 at 0, the offset of the previous TOC record
                // at 8, and its count at 16; an offset of 0 or less ends the chain. For example,
                // last-TOC offset 900 leads to a record at 900 pointing to 400, whose record
                // points to 0, giving records at 900 then 400.
                while (offset > 0) {
                    stream.seek(offset);
                    long thisPos = offset;
                    if (!readFully(buf, 20)) {
                        return null;
                    }

                    type = ByteUtil.readInt(buf, 0);
                    offset = ByteUtil.readLong(buf, 8);
                    int numTocs = ByteUtil.readInt(buf, 16);

                    if (type != 4) {
                        throw new Exception("Unexpected Chunk Type. Expected " +
                                "TOC_ENTRY, found " + type);
                    }
                    /* Add a new TOC entry to the list. */
                    list.add(new ExpressionParser(this, thisPos, numTocs));
                }

                if (list.size() > 0) {
                    // Records were collected newest first, so reversing puts them in stream order
                    // (400, then 900 in the example).
                    Collections.reverse(list);
                    toc = new Addition(list);
                }

                return toc;
            } finally {
                // Restores the position so a sequential chunk read in progress continues where it
                // was.
                stream.seek(pos);
            }
        } finally {
            unlock();
        }
    }

    /**
     * Seeks to a TOC record, consumes its 8-byte chunk header and lets readEntryList parse the
     * rest; the stream is left after the list, not restored.
     */
    @SneakyThrows
    public final List readEntriesAt(long pos) {
        lock();
        try {
            stream.seek(pos);
            if (!readFully(buffer, 8)) {
                throw new Exception("Unexpected end of stream: " + pos);
            }
            return this.readEntryList();
        } finally {
            unlock();
        }
    }

    /**
     * After the header, 12 more bytes hold the entry count at offset 8. Each entry is then a
     * 40-byte record (entry id, data offset, chunk id, block count, MIME length, name length),
     * followed by the MIME bytes when that length is non-zero and then the name bytes. A clean end
     * of stream inside the list returns null rather than a partial list; a count of zero or less
     * gives an empty list.
     */
    @SneakyThrows
    private List readEntryList() {
        if (!readFully(buffer, 12)) {
            throw new Exception("Unexpected end of stream");
        }

        int status = ByteUtil.readInt(buffer, 8);

        List list = new ArrayList();
        for (int i = 0; i < status; i++) {
            if (!readFully(buffer, 40)) {
                return null;
            }

            long entryId = ByteUtil.readLong(buffer, 0);
            long offset = ByteUtil.readLong(buffer, 8);
            long chunkId = ByteUtil.readLong(buffer, 16);
            long blocks = ByteUtil.readLong(buffer, 24);
            int mimeLength = ByteUtil.readInt(buffer, 32);
            int nameLength = ByteUtil.readInt(buffer, 36);

            // Zero MIME length means no MIME type, not an empty one.
            byte[] mimeBytes = (mimeLength == 0) ? null : allocate(mimeLength);
            if (mimeBytes != null && !readFully(mimeBytes, mimeLength)) {
                return null;
            }
            byte[] nameBytes = allocate(nameLength);
            if (!readFully(nameBytes, nameLength)) {
                return null;
            }
            MimeType mimeType = (mimeBytes == null) ? null
                    : new MimeType(new String(mimeBytes, charset));
            list.add(new ConsumerService(
                    new ResourceEntry(entryId, mimeType,
                            new String(nameBytes, charset), blocks),
                    offset, chunkId, blocks));
        }

        return list;
    }

    /**
     * Holds the lock for the whole chunk, so the header, trailer and data of one chunk are never
     * interleaved with another thread's reads.
     */
    public final ChunkEntry readChunk(ChunkDataAction chunkDataAction) {
        lock();
        try {
            return readNextChunk(chunkDataAction);
        } finally {
            unlock();
        }

    }

    /**
     * The header's second int is the full record length including its own 8 bytes, hence status -
     * 8 for what follows. Returns null at a clean end of stream or at the last-TOC record; TOC
     * records are skipped and the loop reads on.
     */
    @SneakyThrows
    public ChunkEntry readNextChunk(ChunkDataAction chunkDataAction) {
        /* First, skip the (un)read data from the last chunk. */
        for (; ; ) {
            // Data left unread by a NOTHING action must be passed first, or its bytes would be
            // taken as the next header.
            if (pendingSkip > 0) {
                skipBytes(pendingSkip);
                pendingSkip = 0;
            }

            if (!readFully(buffer, 8)) {
                return null;
            }
            int type = ByteUtil.readInt(buffer, 0);
            int status = ByteUtil.readInt(buffer, 4);

            switch (type) {
                case 1:
                    return readFirstChunk(status - 8, chunkDataAction);
                case 2:
                    return readMiddleChunk(status - 8, chunkDataAction);
                case 3:
                    return readLastChunk();
                case 4:
                    /* Skip the table of contents, as they can be read in
                     * from the end of the stream. */
                    skipBytes(status - 8);
                    break;
                // The last-TOC record ends the chunk sequence, so reading stops here.
                case 5:
                    /* Reading out of the TOC list happens at the end of the
                     * stream, so if we find it here, skip it and return null. */
                    skipBytes(status);
                    return null;
                default:
                    throw new Exception("Invalid chunk type found: " + type);
            }
        }
    }

    /**
     * Reads the chunk's data into a fresh array and attaches it together with the chunk's block
     * state; zero-length chunks attach nothing. Clearing pendingSkip tells the next readNextChunk
     * there is nothing left to pass.
     */
    public final void readChunkData(ChunkEntry chunk) {
        if (chunk.length == 0) {
            pendingSkip = 0;
            return;
        }
        byte[] buf = allocate(chunk.length);
        readFully(buf, chunk.length);
        chunk.setChunks(chunk.state, buf, chunk.length);
        pendingSkip = 0;
    }

    /**
     * Consumes the data without keeping it; with dispatch set, the chunk is handed on without data
     * through resource.loadWith.
     */
    public final void skipChunkData(ChunkEntry chunk, boolean dispatch) {
        skipBytes(chunk.length);
        pendingSkip = 0;
        if (dispatch) {
            resource.loadWith(chunk, null);
        }
    }

    @SneakyThrows
    private void skipBytes(long skipBytes) {
        long tobeSkipped = skipBytes;
        while (tobeSkipped > 0) {
            tobeSkipped -= stream.skip(tobeSkipped);
            if (tobeSkipped > 0) {
                Thread.yield();
            }
        }
    }

    /**
     * Under the lock, records the chunk's offset as the offset given to chunks read afterwards,
     * then hands the chunk to resource.loadWith.
     */
    public final void deliverChunk(ChunkEntry chunk) {
        lock();
        try {
            currentOffset = chunk.offset;

            resource.loadWith(chunk, null);
        } finally {
            unlock();
        }

    }

    /**
     * Mutex built on this object's monitor, which is held only while testing and setting busy, so
     * other synchronized methods such as readFully still run while a thread owns the lock. It is
     * not reentrant: a thread must unlock before locking again, or it waits on itself.
     */
    public synchronized void lock() {
        if (busy) {
            waiters++;
            try {
                while (busy) {
                    try {
                        wait();
                    } catch (Throwable e) {
                        // Ignore.
                    }
                }
            } finally {
                --waiters;
            }
        }
        busy = true;
    }

    /**
     * Must follow every lock, which is why callers put it in finally; notifyAll wakes all waiters,
     * and the while loop in lock lets only one of them take busy.
     */
    public synchronized void unlock() {
        busy = false;
        if (waiters > 0) {
            notifyAll();
        }
    }

    /**
     * Bumps the counter before passing the chunk to resource.load, so the value read through
     * currentTimeMillis rises with every acknowledged chunk.
     */
    public final void acknowledgeChunk(ChunkEntry chunk) {
        incrementCounter();
        resource.load(chunk);
    }

    /**
     * status is the record length after the 8-byte header. The trailer holds entry id, chunk id,
     * first block, block count, a version number, the name length and, with CRCs, an 8-byte
     * checksum; the name follows. Data length is what remains: status 141 without CRCs and a
     * 5-byte name gives 141 - 36 - 5 = 100 bytes.
     */
    @SneakyThrows
    private ChunkEntry readFirstChunk(int status,
                                 ChunkDataAction action) {
        int trailerSize;

        if (crc == null) {
            trailerSize = 36;
            readFully(buffer, 36);
        } else {
            trailerSize = 44;
            readFully(buffer, 44);
        }

        long entryId = ByteUtil.readLong(buffer, 0);
        long chunkId = ByteUtil.readLong(buffer, 8);
        long firstBlock = ByteUtil.readLong(buffer, 16);
        int blocks = ByteUtil.readInt(buffer, 24);
        int versionNumber = ByteUtil.readInt(buffer, 28);
        int nameLength = ByteUtil.readInt(buffer, 32);
        long checksum = 0L;
        if (crc != null) {
            checksum = ByteUtil.readLong(buffer, 36);
        }

        // A first chunk while another entry is open means that entry's last chunk was never read.
        if (currentEntry != null) {
            throw new Exception("Unexpected chunk - expected start of entry" +
                    " - still have entry [" + currentEntry.id + "]: found: " +
                    "entry=" + entryId + ", chunk=" + chunkId);
        }

        byte[] name = allocate(nameLength);
        readFully(name, nameLength);


        MimeType mimeType = null;
        int dataLength = status - trailerSize - nameLength;
        String entryName = new String(name, charset);

        // A name ending in a slash marks a directory; other entries get no MIME type here.
        if (entryName.endsWith("/")) {
            mimeType = new MimeType("//DIRECTORY//");
        }

        ResourceEntry entry = new ResourceEntry(entryId, mimeType, entryName, firstBlock);
        ChunkEntry chunk = new ChunkEntry(currentOffset, entry, chunkId);
        chunk.setState(blocks, dataLength);
        chunk.flagsValue = versionNumber;

        // Only entries with data become currentEntry and are checksummed; an entry without data
        // leaves currentEntry null.
        if (dataLength > 0) {
            currentEntry = entry;

            // READ fills the chunk, SKIP consumes the data and dispatches the chunk, NOTHING
            // leaves the data for readNextChunk to pass.
            switch (action) {
                case READ:
                    readChunkData(chunk);
                    break;
                case SKIP:
                    skipChunkData(chunk, true);
                    break;
                case NOTHING:
                    pendingSkip = chunk.length;
            }
            // Runs after the action because only READ attaches data; after SKIP or NOTHING the
            // chunk has no data and the checksum is stored on it instead.
            verifyChunk(chunk, checksum);
        }

        return chunk;
    }

    /**
     * The trailer is entry id, chunk id, an int block value, the version number and the optional
     * checksum, with no name, so the data length is status minus 24, or minus 32 with CRCs: status
     * 124 without CRCs gives 100 bytes.
     */
    private ChunkEntry readMiddleChunk(int status,
                                  ChunkDataAction action) throws CRCError {
        int trailerSize;

        if (crc == null) {
            trailerSize = 24;
            readFully(buffer, 24);
        } else {
            trailerSize = 32;
            readFully(buffer, 32);
        }

        long entryId = ByteUtil.readLong(buffer, 0);
        long chunkId = ByteUtil.readLong(buffer, 8);
        int firstBlock = ByteUtil.readInt(buffer, 16);
        int versionNumber = ByteUtil.readInt(buffer, 20);
        long checksum = 0L;
        if (crc != null) {
            checksum = ByteUtil.readLong(buffer, 24);
        }

        /* Check that the chunk belongs to the entry being read. */
        if (currentEntry == null) {
            throw new AssertionError("Unexpected chunk: exptected to" +
                    " find first chunk, but found middle chunk for: [" +
                    entryId + "," + chunkId + "]");
        } else if (entryId != currentEntry.id) {
            throw new AssertionError("Unexpected chunk for entry (id=" +
                    currentEntry.id + "): found: entry=" +
                    entryId + ", chunk=" + chunkId);
        }

        int dataLength = (status - trailerSize);

        /* Now, we create the actual chunk. */
        ChunkEntry chunk = new ChunkEntry(currentOffset, currentEntry, chunkId);
        chunk.setState(firstBlock, dataLength);
        chunk.flagsValue = versionNumber;

        switch (action) {
            case READ:
                readChunkData(chunk);
                break;
            case SKIP:
                skipChunkData(chunk, true);
                break;
            case NOTHING:
                pendingSkip = chunk.length;
        }

        verifyChunk(chunk, checksum);
        return chunk;
    }

    /**
     * With CRCs off nothing happens. Otherwise data is checked only when checkCrc is set and the
     * chunk has data attached; if not, the stored value is kept on the chunk through setChecksum.
     * The shared CRC32 is reset first so earlier chunks do not feed into this one.
     */
    private void verifyChunk(ChunkEntry chunk, long checksum) throws CRCError {
        if (crc != null) {
            if (!checkCrc || !chunk.hasChunks()) {
                chunk.setChecksum(checksum);
            } else {
                crc.reset();

                long chunkCRC = chunk.computeChecksum(crc);
                if (chunkCRC != checksum) {
                    throw new CRCError();
                }
            }
        }
    }

    /**
     * A last chunk carries only the entry and chunk ids (16 bytes), no data or checksum; clearing
     * currentEntry means the next data record must be a first chunk.
     */
    private ChunkEntry readLastChunk() {
        readFully(buffer, 16);
        long entryId = ByteUtil.readLong(buffer, 0);
        long chunkId = ByteUtil.readLong(buffer, 8);

        /* Check that the chunk belongs to the entry being read. */
        if (currentEntry == null) {
            throw new AssertionError("Unexpected chunk: exptected to" +
                    " find first chunk, but found last chunk for: [" +
                    entryId + "," + chunkId + "]");
        } else if (entryId != currentEntry.id) {
            throw new AssertionError("Unexpected chunk for entry (id=" +
                    currentEntry.id + "): found: entry=" +
                    entryId + ", chunk=" + chunkId);
        }

        /* Now, we create the actual chunk. */
        ChunkEntry chunk = new ChunkEntry(currentOffset,
                currentEntry, chunkId);
        chunk.last = true;

        /* Finally, we disassociate the entry from the reader. */
        currentEntry = null;

        return chunk;
    }

    @SneakyThrows
    private void readHeader() {
        byte[] buf = new byte[12];
        readFully(buf, 12);
        version = ByteUtil.readLong(buf, 0);

        if (version != 132623518077183L) {
            throw new Exception("Not an archive");
        }

        int flags = ByteUtil.readInt(buf, 8); // flags 
    }

    /**
     * Reads 13 bytes: archive id, a one-byte CRC flag at 8 and the root name length at 9, then
     * that many root bytes, so the stream ends up at the first record.
     */
    private void readFileHeader(boolean readMagicHeader) {
        if (readMagicHeader) {
            readHeader();
        }

        /* The archive id, crc flag and root length. */
        byte[] buf = new byte[8 + 1 + 4];
        readFully(buf, buf.length);

        long id = ByteUtil.readLong(buf, 0);
        boolean hasCrcs = ByteCodec.readBoolean(buf, 8);

        if (hasCrcs) {
            crc = new CRC32();
        } else {
            crc = null;
        }

        int rootLength = ByteUtil.readInt(buf, 9);
        if (rootLength != 0) {
            buf = allocate(rootLength);
            readFully(buf, rootLength);
            new String(buf, charset);
        }
    }

    /* Allocate a buffer for a length read from the archive, making sure the
     * length is not negative and does not exceed the remaining stream data. */
    @SneakyThrows
    private byte[] allocate(int len) {
        if (len < 0) {
            throw new Exception("Invalid length in archive: " + len);
        }
        // Sequential streams have no known remaining length, so only the sign is checked for them;
        // with 10 bytes left in a random-access stream, a length of 11 is refused before any array
        // is made.
        if (stream.isRandomAccess()) {
            long pos = stream.getPosition();
            if (pos != -1 && len > stream.length() - pos) {
                throw new Exception("Length exceeds archive data: " + len);
            }
        }
        return new byte[len];
    }

    /** Read data into a buffer fully.
     *
     * @param buf The buffer to fill
     * @param len The length of the buffer to read.
     */
    @SneakyThrows
    private synchronized boolean readFully(byte[] buf, int len) {
        /* Read in a loop, until the requested length is read, or we run out. */
        int pos = 0;
        int toRead = len;

        while (toRead > 0) {
            int readThisTime;
            // A read of -1 before any byte returns false, which callers treat as a clean end;
            // after some bytes it throws, since the record is cut short.
            if ((readThisTime = stream.read(buf, pos, toRead)) == -1) {
                if (pos == 0) {
                    return false;
                } else {
                    throw new Exception("Unexpected end of stream");
                }
            }
            toRead -= readThisTime;
            pos += readThisTime;

        }
        return true;
    }

    /* Add a job to the list of jobs that this reader will do. */
    public synchronized void schedule(ReadJob event) {
        /* First, see if we have an idle permanent reader. */
        ReaderWorker reader;

        // An idle worker gets the job directly; otherwise a new worker starts on its own thread
        // with the job and counts toward activeReaders until workerFinished.
        if (idleReaders != null && !idleReaders.isEmpty()) {
            reader = (ReaderWorker) idleReaders.pop();

            /* Finally, assign the dispatch. */
            reader.assign(event);
            return;
        }

        /* Create a new reader. */
        reader = new ReaderWorker(this, event);
        readers = ReadBuffer.appendItem(readers, reader);

        Thread thread = new Thread(reader, "Archive Reader");
        thread.start();

        // Counted while this monitor is held, so close, which is synchronized too, cannot see zero
        // between the thread start and this increment.
        activeReaders++;
    }

    /* Recycle the supplied worker, by adding it to the idle list. */
    public final synchronized void recycleWorker(ReaderWorker reader) {
        // readers is null only once close has begun, so a returning worker is not kept idle.
        if (readers == null) {
            /* We're shutting down. */
            return;
        }

        if (idleReaders == null) {
            idleReaders = new Stack();
        }

        idleReaders.add(reader);
    }

    /**
     * Balances the increment in schedule and wakes close, which waits for activeReaders to reach
     * zero.
     */
    public final synchronized void workerFinished(ReaderWorker reader) {
        activeReaders--;

        if (readers != null) {
            readers.remove(reader);
        }

        notifyAll();
    }

    /**
     * Reset the archive to the position of its first chunk.
     *
     * @return true if a reset is possible. Only random access streams on
     * archives can be reset.
     */
    public final boolean reset() {
        // Seeks to 0 when version is 0, otherwise to 12, just past the magic header; since
        // readHeader stores the magic value in version, a reader opened with version 0 also lands
        // on 12 after open().
        if (stream.isRandomAccess()) {
            try {
                if (version == 0) {
                    seek(0);
                } else {
                    seek(12);
                }
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Besides moving the stream, drops pending data and the open entry, so the next read expects a
     * fresh chunk header at the new offset.
     */
    public final void seek(long offset) {
        lock();
        try {
            stream.seek(offset);
            pendingSkip = 0;
            currentEntry = null;
        } finally {
            unlock();
        }
    }

    /* Rather than synchronizing on a separate object, we use the archive
     * reader itself for this.
     */
    @Override
    public final synchronized long currentTimeMillis() {
        // Returns the acknowledgement counter, not wall-clock time.
        return counter;
    }

    private synchronized void incrementCounter() {
        counter++;
    }

    /**
     * What readChunk does with a chunk's data: read it into the chunk, skip it and hand the chunk
     * on, or leave it unread for the next read to skip.
     */
    public enum ChunkDataAction {
        READ, SKIP, NOTHING
    }

    /**
     * The data of a chunk does not match the checksum stored with it.
     */
    public static class CRCError extends Exception {

        public CRCError() {
            super("Archive is corrupt: chunk data does not match its CRC");
        }
    }
}
