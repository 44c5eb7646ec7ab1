package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads an AAR version 2 archive: the header fields directly, and each entry's data as a stream
 * of at most limit bytes, inflated when the archive is compressed, with a CRC-32 of the data read.
 */
final class EntryReader extends InputStream {

    private SeekableInputStream input;
    ReadBuffer source;
    byte[] buffer = new byte[8];
    CRC32 checksum = new CRC32();
    MessageDigest digest;
    long bytesRead;
    long limit;
    private Inflater inflater;

    EntryReader(SeekableInputStream input) {
        this.input = input;
        this.source = new ReadBuffer(input);
        this.source.enableBuffering();
    }

    /**
     * The entry data that follows is deflated.
     */
    void skipBlock() {
        inflater = new Inflater();
    }

    long readLong() throws IOException {
        source.readFully(buffer, 0, 8, true);
        return ByteCodec.readLong(buffer, 0);
    }

    int readInt() throws IOException {
        source.readFully(buffer, 0, 4, true);
        return ByteCodec.readInt(buffer, 0);
    }

    /**
     * A UTF-8 string after its byte length.
     */
    String readString() throws IOException {
        int length = readInt();
        byte[] bytes = new byte[length];
        source.readFully(bytes, 0, length, true);
        return new String(bytes, "UTF-8");
    }

    /**
     * Ends the entry's data and returns the CRC-32 of what was read. The end of the deflated data
     * is read, and the input bytes read past it are handed back.
     */
    long readCrc() throws IOException {
        if (inflater != null) {
            try {
                while (!inflater.finished()) {
                    if (inflater.inflate(buffer, 0, buffer.length) == 0) {
                        feed();
                    }
                }
            } catch (DataFormatException e) {
                throw new IOException("Archive is corrupt: " + e.getMessage());
            }
            source.position -= inflater.getRemaining();
            inflater.reset();
        }
        return checksum.getValue();
    }

    private void feed() throws IOException {
        if (inflater.needsInput()) {
            if (source.fill() == -1) {
                throw new EOFException("Unexpected end of archive");
            }
            inflater.setInput(source.buffer, source.position, source.available());
            source.position += source.available();
        }
    }

    void seek(long offset) {
        input.seek(offset);
        source.reset();
        if (inflater != null) {
            inflater.reset();
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (bytesRead >= limit) {
            return -1;
        }
        len = (int) Math.min(len, limit - bytesRead);
        int n;
        if (inflater == null) {
            n = source.readFully(b, off, len, true);
        } else {
            try {
                while ((n = inflater.inflate(b, off, len)) == 0) {
                    if (inflater.finished()) {
                        throw new EOFException("Archive entry data ends early");
                    }
                    feed();
                }
            } catch (DataFormatException e) {
                throw new IOException("Archive is corrupt: " + e.getMessage());
            }
        }
        checksum.update(b, off, n);
        bytesRead += n;
        return n;
    }

    @Override
    public void close() {
        if (inflater != null) {
            inflater.end();
        }
    }
}
