/*
 * Writes an archive stream with a producer/consumer handoff. start2 writes the file header (flags,
 * policy time, checksum flag, optional UTF-8 comment) and starts a background thread. loadWith
 * queues entries in a bounded queue that the run loop drains through take(). run writes each entry
 * as a full, header or directory record, and the writer index records where each entry begins.
 * finish sets the finished flag, waits for the queue to drain, and then writes the index. The
 * calls must go setComment, start2, loadWith repeatedly, finish, and then close. A failure on the
 * writer thread is stored and rethrown to the next producer or to finish.
 */
package app.core;

import arc.licence.LicencedResource;
import arc.nxml.XmlNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;

//****************************************************************************
//* ArchiveWriter
//****************************************************************************
public class ArchiveWriter implements LicencedResource {

    // Class.
    private static final int FLAGS = 3;

    // Utility methods.
    public static long compare(File one, File two) throws IOException {
        // Both files are opened here and closed in finally blocks in reverse order, so each is
        // closed even when the comparison throws. Long.MAX_VALUE means no length limit.
        InputStream streamOne = new FileInputStream(one);
        try {
            InputStream streamTwo = new FileInputStream(two);
            try {
                // The result is -1 when the contents are equal. Otherwise it is the count of bytes
                // compared up to the difference, as traced in compareStreams.
                long result = compareStreams(streamOne, streamTwo,
                    0, Long.MAX_VALUE, null);
                return result;
            } finally {
                streamTwo.close();
            }
        } finally {
            streamOne.close();
        }
    }

    /**
     * Compares up to length bytes from start, one block of at most 4096 bytes at a time. It
     * returns -1 when the bytes are equal. When exactly one stream is null it returns 0, and when
     * both are null it returns -1.
     */
    private static long compareStreams(
            InputStream streamOne, InputStream streamTwo,
            long start, long length,
            StreamBuffer buffer) throws IOException {
        if (streamOne == null) {
            if (streamTwo == null)
                return -1;
            return 0;
        }
        if (streamTwo == null)
            return 0;
        // Both streams skip the same number of bytes, so byte positions stay aligned.
        if (start > 0) {
            Utils.seek(streamOne, start);
            Utils.seek(streamTwo, start);
        }
        long total = 0;
        byte[] bufOne = new byte[4096];
        byte[] bufTwo = new byte[4096];
        while (true) {
            int blockSize = bufOne.length;
            // The last block is shortened so no more than length bytes are read; with length 5000
            // the blocks are 4096 and then 904.
            if (length - total < bufOne.length)
                blockSize = (int)(length - total);
            int sizeOne = Utils.readAvailable(streamOne, bufOne, 0, blockSize);
            int sizeTwo = Utils.readAvailable(streamTwo, bufTwo, 0, blockSize);
            int limit = Math.min(sizeOne, sizeTwo);
            for (int i = 0; i < limit; ++i) {
                total += 1;
                // total has already counted this byte, so for "abc" against "abd" the result is 3,
                // the 1-based position of the first difference.
                if (bufOne[i] != bufTwo[i]) {
                    if (buffer != null)
                        for (int remaining = 0; remaining > 0;) {
                            for (; i < limit; ++i) {
                                byte valueOne = bufOne[i];
                                byte valueTwo = bufTwo[i];
                                buffer.writePair(valueOne, valueTwo);
                                if (--remaining == 0)
                                    break;
                            }
                            if (remaining == 0)
                                return total;
                            sizeOne = Utils.readAvailable(streamOne, bufOne, 0,
                                blockSize);
                            sizeTwo = Utils.readAvailable(streamTwo, bufTwo, 0,
                                blockSize);
                            limit = Math.min(sizeOne, sizeTwo);
                            i = 0;
                            if (limit <= 0)
                                return total;
                        }
                    return total;
                }
            }
            // A short read on one side counts as a difference; for "ab" against "abc" both blocks
            // agree on 2 bytes, the sizes differ, and 2 is returned.
            if (sizeOne != sizeTwo)
                return total;
            // Equal sizes of -1 mean both streams ended together with no difference, so the loop
            // exits and -1 is returned.
            if (sizeOne == -1)
                break;
            if (total >= length)
                break;
        }
        return -1;
    }

    // Instance.
    private OutputStream out;
    /**
     * Running count of bytes written to out. Record offsets come from this count, so every write
     * must go through write().
     */
    private long bytesWritten;
    /**
     * Reusable scratch buffer for record headers, sized to the largest one: 52 bytes for a full
     * entry with a checksum.
     */
    private byte[] header;
    private Index index;
    private CRC32 crc;
    private String comment;
    /**
     * Offset where the most recent full entry began. writeEntry and writeDirEntry use it when they
     * add index entries.
     */
    private long lastOffset;
    /**
     * Queue of entries waiting for the writer thread, bounded by queueCapacity. It is guarded by
     * this object's monitor, together with finished, error and writing.
     */
    private List queue;
    private boolean finished;
    private Throwable error;
    private boolean writing;
    private Charset charset;
    private int queueCapacity;
    private long entryCount;
    private long totalSize;
    /**
     * Running size of the current entry. writeEntry resets it and writeHeaderEntry adds to it, and
     * the total is passed to the index.
     */
    private long entrySize;
    private List listeners;

    // Invoked by clients.
    public ArchiveWriter(OutputStream os, boolean checksummed) {
        out = os;
        bytesWritten = 0;
        lastOffset = 0;
        header = new byte[52];
        index = new Index(this, 1000);
        // A CRC32 exists only when checksummed is set, and its presence decides the header sizes
        // and the flag written in the file header.
        crc = (checksummed) ? new CRC32() : null;
        comment = null;
        queue = new LinkedList();
        finished = false;
        error = null;
        writing = false;
        charset = null;
        queueCapacity = 20;
        entryCount = 0;
        totalSize = 0;
    }

    public void setComment(String s) {
        comment = s;
    }

    /**
     * Must run once, before any entry is loaded, because it sets the charset the entry writers use
     * and starts the thread that consumes the queue.
     */
    public void start2() {
        charset = Charset.forName("UTF8");
        String text = comment;
        // Write the file header.
        int offset = 0;
        offset = ByteCodec.writeLong(header, offset, 132623518077183L);
        offset = ByteCodec.writeInt(header, offset, FLAGS);
        offset = ByteCodec.writeLong(header, offset, TimeUtil.policyTime());
        offset = ByteCodec.writeBoolean(header, offset, crc != null);
        // The comment length is written as 0 when there is no comment, and the comment bytes
        // follow the header directly.
        byte[] data = (text == null) ? null : text.getBytes(charset);
        if (data == null) {
            offset = ByteCodec.writeInt(header, offset, 0);
        } else {
            offset = ByteCodec.writeInt(header, offset, data.length);
        }
        write(header, 0, offset);
        if (data != null)
            write(data, 0, data.length);
        // writing is set before the thread starts so that waitForDrain cannot see false before the
        // consumer has run.
        writing = true;
        Thread t = new Thread(new WriterTask(this), "Archive Writer");
        t.start();
    }

    @Override
    public synchronized void loadWith(ChunkEntry entry, AbortCheck listener) {
        if (listener != null)
            if (listener.isAborted())
                return;
        // Wait for the queue to be ready.
        if (error == null)
            while (queue.size() >= queueCapacity) {
                {try{wait();}catch(Throwable e){}}
                if (error != null)
                    break;
            }
        // Add the entry to the queue.
        if (error == null) {
            queue.add(entry);
            // Only the change from empty to one entry wakes the waiting consumer, because take()
            // waits only on an empty queue.
            if (queue.size() == 1)
                notify();
            return;
        } else
            throw sneakyThrow(error);
    }

    /**
     * Blocks until the writer thread stops. It then writes the index with the totals, or rethrows
     * the thread's error.
     */
    public void finish() {
        waitForDrain();
        if (error == null) {
            // Write the index.
            index.writeIndex(totalSize, entryCount);
        } else
            throw sneakyThrow(error);
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }

    /**
     * Writes a full entry record: a 44-byte header, or 52 bytes with a checksum, then the UTF-8
     * label, then the chunk data. For example, with no checksum, a 10-byte label and a length of
     * 100, blockSize is 154.
     */
    private void writeEntry(ChunkEntry entry) throws UnsupportedEncodingException {
        // Write a normal entry.
        ResourceEntry res = entry.owner;
        entryCount += 1;
        totalSize += entry.flagsValue;
        entrySize = entry.flagsValue;
        byte[] label = res.label.getBytes(charset);
        int headerSize = (crc == null) ? 44 : 52;
        int blockSize = headerSize + label.length + entry.length;
        ByteCodec.writeInt(header, 0, 1L);
        ByteCodec.writeInt(header, 4, blockSize);
        ByteCodec.writeLong(header, 8, entry.owner.id);
        ByteCodec.writeLong(header, 16, entry.offset);
        ByteCodec.writeLong(header, 24, entry.owner.size);
        ByteCodec.writeInt(header, 32, entry.state);
        ByteCodec.writeInt(header, 36, entry.flagsValue);
        ByteCodec.writeInt(header, 40, label.length);
        if (crc != null) {
            crc.reset();
            long value = entry.computeChecksum(crc);
            ByteCodec.writeLong(header, 44, value);
        }
        // The offset is taken before the header is written, so the index points at the start of
        // this record.
        lastOffset = bytesWritten;
        if (crc == null) {
            write(header, 0, 44);
        } else {
            write(header, 0, 52);
        }
        write(label, 0, label.length);
        // Without chunks the entry is indexed at once. With chunks, indexing waits for the
        // directory record that closes the entry.
        if (entry.hasChunks()) {
            List chunks = entry.chunks;
            int remaining = entry.length;
            writeChunks(chunks, remaining);
        } else
            index.addEntry(entry.owner, lastOffset, bytesWritten, entrySize);
    }

    /**
     * Writes a continuation record: a 32-byte header, or 40 with a checksum, followed by the chunk
     * data. Its flagsValue is added to both the archive total and the current entry's size.
     */
    private void writeHeaderEntry(ChunkEntry entry) {
        // Write a header entry.
        totalSize += entry.flagsValue;
        entrySize += entry.flagsValue;
        int headerSize = (crc == null) ? 32 : 40;
        int blockSize = headerSize + entry.length;
        ByteCodec.writeInt(header, 0, 2L);
        ByteCodec.writeInt(header, 4, blockSize);
        ByteCodec.writeLong(header, 8, entry.owner.id);
        ByteCodec.writeLong(header, 16, entry.offset);
        ByteCodec.writeInt(header, 24, entry.state);
        ByteCodec.writeInt(header, 28, entry.flagsValue);
        if (crc != null) {
            crc.reset();
            long value = entry.computeChecksum(crc);
            ByteCodec.writeLong(header, 32, value);
        }
        if (crc == null) {
            write(header, 0, 32);
        } else {
            write(header, 0, 40);
        }
        // Write the chunks.
        List chunks = entry.chunks;
        int remaining = entry.length;
        writeChunks(chunks, remaining);
    }

    /**
     * Writes the 24-byte record that closes an entry. It then indexes the entry using the
     * lastOffset of the preceding full entry and the entrySize accumulated since then.
     */
    private void writeDirEntry(ChunkEntry entry) throws UnsupportedEncodingException {
        // Write a directory entry.
        int blockSize = 24;
        ByteCodec.writeInt(header, 0, 3L);
        ByteCodec.writeInt(header, 4, blockSize);
        ByteCodec.writeLong(header, 8, entry.owner.id);
        ByteCodec.writeLong(header, 16, entry.offset);
        write(header, 0, 24);
        index.addEntry(entry.owner, lastOffset, bytesWritten, entrySize);
    }

    /**
     * Writes only the 20-byte link header and returns the offset where it starts. The recorded
     * block size includes dataSize, so the caller must then write exactly dataSize bytes.
     */
    public long writeLink(int type, int dataSize, long parentEntry) {
        // Write a link entry.
        long previous = bytesWritten;
        int blockSize = 20;
        ByteCodec.writeInt(header, 0, 4L);
        ByteCodec.writeInt(header, 4, blockSize + dataSize);
        ByteCodec.writeLong(header, 8, parentEntry);
        ByteCodec.writeInt(header, 16, type);
        write(header, 0, 20);
        return previous;
    }

    /**
     * Returns the offset before the record, like writeLink.
     */
    public long writeBlock(byte[] data, int p, int k) {
        // Write a binary block entry.
        long previous = bytesWritten;
        ByteCodec.writeInt(header, 0, 5L);
        ByteCodec.writeInt(header, 4, 24L);
        write(header, 0, 8);
        write(data, 0, 24);
        return previous;
    }

    /**
     * Writes chunks in order but never more than length bytes in total. With length 5000 and two
     * 4096-byte chunks it writes 4096 and then 904 bytes, and any further chunks write 0 bytes.
     */
    protected void writeChunks(List chunks, int length) {
        int remaining = length;
        for (Iterator it = chunks.iterator(); it.hasNext();) {
            byte[] chunk = (byte[])it.next();
            int size = chunk.length;
            if (remaining < size)
                size = remaining;
            write(chunk, 0, size);
            remaining -= size;
        }
    }

    /**
     * IOException is rethrown unchecked through sneakyThrow. bytesWritten grows only after a
     * successful write.
     */
    public void write(byte[] buf, int offset, int length) {
        try {
            out.write(buf, offset, length);
            bytesWritten += length;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null only when finished is set and the queue is empty, which ends run. The producers
     * are woken when a removal takes a full queue down to capacity minus one.
     */
    private synchronized ChunkEntry take() {
        while (true) {
            if (!queue.isEmpty())
                break;
            if (finished)
                return null;
            {try{wait();}catch(Throwable e){}}
        }
        ChunkEntry entry = (ChunkEntry)queue.remove(0);
        if (queue.size() == queueCapacity - 1)
            notifyAll();
        return entry;
    }

    /**
     * Sends each entry to a writer: entries for which isEmptyEntry() is true to writeEntry, last
     * entries to writeDirEntry, and the rest to writeHeaderEntry.
     */
    public void run() {
        while (true) {
            ChunkEntry entry = take();
            if (entry == null)
                break;
            try {
                if (entry.isEmptyEntry())
                    writeEntry(entry);
                else if (entry.last)
                    writeDirEntry(entry);
                else
                    writeHeaderEntry(entry);
            } catch (Throwable e) {
                // The error is stored first so that blocked producers and finish wake up and
                // rethrow it. Then each registered listener is told, and the loop stops.
                setError(e);
                if (listeners != null)
                    for (Iterator it = listeners.iterator(); it.hasNext();) {
                        XmlNode listener = (XmlNode)it.next();
                        listener.onError(e);
                    }
                break;
            }
        }
        // Clearing writing, on normal exit or after an error, releases waitForDrain.
        clearWriting();
    }

    private synchronized void setError(Throwable e) {
        error = e;
        notifyAll();
    }

    private synchronized void clearWriting() {
        writing = false;
        notifyAll();
    }

    /**
     * Setting finished and notifying lets a take() that is waiting on an empty queue return null,
     * so the consumer exits once the queue is drained.
     */
    private synchronized void waitForDrain() {
        finished = true;
        notifyAll();
        while (writing) {
            {try{wait();}catch(Throwable e){}}
            if (error != null)
                throw sneakyThrow(error);
        }
    }

    @Override
    public void loadFromXml(XmlNode node1) {
        // Registers the node as an error listener that run() calls on failure.
        listeners = ReadBuffer.appendItem(listeners, node1);
    }

    @Override
    public void load(ChunkEntry entry) {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
