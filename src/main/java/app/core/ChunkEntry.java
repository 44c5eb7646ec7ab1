/*
 * Holds the bytes of one entry, at an offset inside an owner resource, as a list of byte arrays,
 * with a state code and a cached CRC32. setChunks and setBytes replace the content and clear the
 * cache. readBytes copies a range that may span several arrays, and computeChecksum fills the
 * cache, which lasts until the next content change. An attached ScanLog, with the time recorded
 * when it was attached, lets isStale tell whether a later scan has begun.
 */
package app.core;

import arc.file.vfs.scan.log.ScanLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Bytes of one entry at an offset, kept as a list of byte[] chunks. Entries order by
 * owner.compareId, then by offset.
 */
public final class ChunkEntry implements Comparable {
    public long id;
    public long offset;
    /**
     * Count of valid bytes in chunks; computeChecksum reads only this many, even when the arrays
     * hold more.
     */
    public int length;
    public ResourceEntry owner;

    private long checksum;
    public boolean last;
    public int state;
    private boolean checksumComputed;

    private ScanLog scanLog;
    private long scanTime; // value of the scan log when it was attached

    public ChunkEntry(long id, ResourceEntry owner, long offset) {
        this.id = id;
        this.owner = owner;
        this.offset = offset;
        chunks = null;
        length = 0;
        flagsValue = 0;
        last = false;
        state = 1;
        checksumComputed = false;
    }

    public void attachScanLog(ScanLog log, long scanTime) {
        this.scanLog = log;
        this.scanTime = scanTime;
    }

    /**
     * With no scan log attached the entry is never stale; otherwise it is stale once the log's
     * current time differs from the one recorded in attachScanLog.
     */
    public boolean isStale() {
        if (scanLog == null) return false;

        // the entry was attached at a different scan than the current one
        if (scanTime != scanLog.currentTimeMillis()) return true;

        return false;
    }

    /**
     * Presets the cache, so computeChecksum returns this value without reading the chunks.
     */
    public void setChecksum(long crc32val) {
        checksumComputed = true;
        checksum = crc32val;
    }

    public boolean hasChunks() {
        return chunks != null;
    }

    /**
     * The copy starts from the constructor's state (no chunks, length 0, checksum not computed)
     * and then takes the flags, last flag, state and scan log.
     */
    public ChunkEntry copy() {
        ChunkEntry copy = new ChunkEntry(this.id, this.owner, this.offset);
        copy.flagsValue = flagsValue;
        copy.last = last;
        copy.state = state;
        copy.scanLog = scanLog;
        copy.scanTime = scanTime;

        return copy;
    }

    /**
     * The list is stored as given; clearing the flag makes the next computeChecksum recompute.
     */
    public void setChunks(int mvfsState, List byteChunks, int length) {
        this.state = mvfsState;
        this.chunks = byteChunks;
        this.checksumComputed = false;
        this.length = length;
    }

    public void setState(int mvfsState, int length) {
        this.state = mvfsState;
        this.length = length;
    }


    public void setChunks(int mvfsState, byte[] bytes, int length) {
        setChunks(mvfsState, ReadBuffer.singletonList(bytes), length);
    }

    public List chunks;
    public int flagsValue;

    /**
     * The bytes are copied into a new array, so later writes to readBuffer don't reach this entry;
     * the old list object is reused only when the length is unchanged.
     */
    public void setBytes(int mvfsState, byte[] readBuffer, int offset, int length) {
        this.state = 1;
        this.checksumComputed = false;

        if (chunks == null || this.length != length) {
            chunks = new ArrayList(1);
        }

        chunks.clear();
        chunks.add(new byte[length]);
        this.length = length;

        System.arraycopy(readBuffer, offset, chunks.get(0), 0, length);
    }

    /**
     * Copies length bytes, starting readOffset bytes into the entry. Example with two 4-byte
     * chunks, readOffset 3 and length 3: the skip loop stays on chunk 0 at offset 3, and one byte
     * is copied from there. Chunk 1 then supplies two bytes from offset 0. The chunks must be set
     * before this is called.
     */
    public void readBytes(int readOffset, byte[] readBuffer, int offset, int length) {
        int chunkIndex = 0;
        byte[] chunk = (byte[]) chunks.get(chunkIndex++);

        int chunkOffset = readOffset;
        while (chunkOffset >= chunk.length) {
            chunkOffset -= chunk.length;
            chunk = (byte[]) chunks.get(chunkIndex++);
        }

        int total = length;
        int newOffset = offset;;

        while (total > 0) {
            int count = total;
            if (chunkOffset + count > chunk.length) {
                count = chunk.length - chunkOffset;
            }

            System.arraycopy(chunk, chunkOffset, readBuffer, newOffset, count);
            total -= count;

            if (total > 0) {
                // crossing to the next chunk
                if (chunkIndex == chunks.size()) {
                    throw new AssertionError("Attempt to read past end of chunks");
                }

                chunkOffset = 0;
                newOffset += count;

                chunk = (byte[]) chunks.get(chunkIndex++);
            }
        }
    }

    /**
     * Compute a checksum of a ChunkEntry, caching the result.
     *
     * @param digest the CRC32 to update
     * @return the checksum
     */
    public long computeChecksum(CRC32 digest) {
        // A zero length gives 0 without touching digest. The digest isn't reset here, so the
        // result includes whatever it held before the call. With chunks of 4 and 4 bytes and
        // length 6, it is fed 4 bytes, then 2.
        if (checksumComputed) return checksum;

        long result;

        if (length == 0) {
            result = 0l;
        } else {
            int remaining = length;

            for (Iterator i = chunks.iterator(); i.hasNext();) {
                byte[] bytes = (byte[]) i.next();
                int newLength = remaining;

                if (newLength > bytes.length) { // partial
                   newLength = bytes.length;
                }

                digest.update(bytes, 0, newLength);
                remaining = remaining - newLength;
            }

            result = digest.getValue();
        }

        checksum = result;
        checksumComputed = true;
        return checksum;
    }

    public boolean isEmptyEntry() {
        return offset == 0l;
    }

    public boolean isEmptyChunked() {
        return isEmptyEntry() && length == 0;
    }

    @Override
    public String toString() {
        return "[E="+ owner.id +", ID="+offset+"]: last="+last+" length="+length;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(Object another) {
        // id and length play no part: two entries with the same owner rank and offset compare
        // equal.
        ChunkEntry e = (ChunkEntry) another;
        int compare = owner.compareId(e.owner);
        if (compare != 0) return compare;

        if (offset < e.offset) {
            return -1;
        } else if (offset > e.offset) {
            return 1;
        }

        return 0;
    }

}
