/*
 * Reads one byte sequence that is stored as a list of parts. Each part is partSize bytes long
 * except the last, which holds totalLength % partSize bytes, or a full part when that is zero.
 * skip and seek only move position and set seekPending. The next read then closes any open part
 * stream, and openPart reopens the part that holds position and skips forward inside it. remaining
 * counts the bytes left in the open part, and read never asks for more than that, so each call
 * returns bytes from one part at most.
 */
package app.core;

import java.io.IOException;
import java.util.List;

final class ChunkedInputStream3 extends SeekableInputStream {
    private List parts;
    private long totalLength;
    private long partSize;
    private long position;
    private long remaining;
    private SeekableInputStream currentStream;
    private boolean seekPending;
    private byte[] singleByte;

    public ChunkedInputStream3(List parts, long length, long partSize) {
        this.parts = parts;
        this.totalLength = length;
        this.partSize = partSize;
        singleByte = new byte[1];
    }

    @Override
    public final boolean isRandomAccess() {
        return true;
    }

    @Override
    public final long skip(long v) {
        // Clamped to the bytes left overall, so a skip past the end lands at totalLength and later
        // reads return -1.
        long remaining = remaining();
        if (v > remaining) {
            v = remaining;
        }
        this.position += v;
        this.seekPending = true;
        return v;
    }

    @Override
    public final long seek(long offset) {
        if (offset < 0) {
            offset = 0;
        } else {
            if (offset > this.totalLength) {
                offset = this.totalLength;
            }
        }
        this.position = offset;
        this.seekPending = true;
        return offset;
    }

    @Override
    public final long remaining() {
        return this.totalLength - this.position;
    }

    @Override
    public final long length() {
        return this.totalLength;
    }

    @Override
    public final int read() throws IOException {
        final int r = read(this.singleByte, 0, 1);
        if (r == 1) {
            int v;
            v = singleByte[0];
            // Java bytes are signed; adding 0x100 maps -1 to 255, so -1 is returned only at the
            // end of input.
            if (v < 0) {
                v = v + 0x100;
            }
            return v;
        } else {
            return -1;
        }
    }

    private boolean openPart() {
        try {
            int i;
            // Example with partSize 100 and totalLength 250: position 230 gives part index 2,
            // offset 30. That is the last part, so its size is 50 and remaining becomes 20.
            // Position 250 gives offset 50, which is not below 50, so openPart reports end of
            // input.
            if ((i = (int) (this.position / this.partSize)) >= this.parts.size()) {
                return false;
            } else {
                long pos = this.position % this.partSize;
                this.remaining = this.partSize - pos;

                if (i == this.parts.size() - 1) {
                    long size = this.totalLength % this.partSize;
                    if (size == 0L) {
                        size = this.partSize;
                    }

                    if (pos >= size) {
                        return false;
                    } else {
                        this.remaining = size - pos;
                    }
                }

                MultiPartId v = (MultiPartId) this.parts.get(i);

                try {
                    this.currentStream = ResourceIo.openSource(v);
                    if (pos > 0L) {
                        Utils.skipFully(this.currentStream, pos);
                    }

                    return true;
                } catch (IOException err) {
                    throw err;
                } catch (Throwable err) {
                    throw new IOException(err);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final int read(byte[] buf, int offset, int length) throws IOException {
        // The open part is used up or position has moved, so the part stream is reopened at
        // position.
        if (this.remaining == 0L || this.seekPending) {
            if (this.currentStream != null) {
                this.currentStream.close();
                this.currentStream = null;
            }

            if (!openPart()) {
                return -1;
            }
        }

        int len = length;
        if (len > this.remaining) {
            len = (int) this.remaining;
        }

        int read;
        if ((read = this.currentStream.read(buf, offset, len)) > 0) {
            this.position += read;
            this.remaining = this.remaining - read;
        }
        return read;
    }

    @Override
    public final void close() throws IOException {
        if (this.currentStream != null) {
            this.currentStream.close();
            this.currentStream = null;
        }
    }

    /**
     * The cast to the inferred type parameter lets a checked exception leave a method that does
     * not declare it. The return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
