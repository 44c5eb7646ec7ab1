package app.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of an AAR version 3 archive. Entries are written in blocks of up to
 * blockSize records (type 4), each linked to the block before it; the archive ends with a final
 * block (type 5) holding the offset of the last table block, the entry count and the total size.
 */
final class Index {

    private ArchiveWriter archive;
    private int blockSize;
    private List records = new ArrayList();
    private long lastBlock = -1;

    Index(ArchiveWriter archive, int blockSize) {
        this.archive = archive;
        this.blockSize = blockSize;
    }

    /**
     * Records an entry that starts and ends at the given offsets and holds size bytes.
     */
    void addEntry(ResourceEntry entry, long start, long end, long size) {
        try {
            byte[] mime = (entry.mimeType == null) ? new byte[0] : entry.mimeType.getName().getBytes("UTF-8");
            byte[] name = entry.label.getBytes("UTF-8");
            byte[] record = new byte[40 + mime.length + name.length];
            ByteCodec.writeLong(record, 0, entry.id);
            ByteCodec.writeLong(record, 8, start);
            ByteCodec.writeLong(record, 16, end);
            ByteCodec.writeLong(record, 24, size);
            ByteCodec.writeInt(record, 32, mime.length);
            ByteCodec.writeInt(record, 36, name.length);
            System.arraycopy(mime, 0, record, 40, mime.length);
            System.arraycopy(name, 0, record, 40 + mime.length, name.length);
            records.add(record);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        if (records.size() >= blockSize) {
            writeBlock();
        }
    }

    private void writeBlock() {
        int dataSize = 0;
        for (Object record : records) {
            dataSize += ((byte[]) record).length;
        }
        lastBlock = archive.writeLink(records.size(), dataSize, lastBlock);
        for (Object record : records) {
            archive.write((byte[]) record, 0, ((byte[]) record).length);
        }
        records.clear();
    }

    /**
     * Writes the remaining records and the final block.
     */
    void writeIndex(long totalSize, long count) {
        if (!records.isEmpty()) {
            writeBlock();
        }
        byte[] data = new byte[24];
        ByteCodec.writeLong(data, 0, lastBlock);
        ByteCodec.writeLong(data, 8, count);
        ByteCodec.writeLong(data, 16, totalSize);
        archive.writeBlock(data, 0, data.length);
    }
}
