/*
 * Spreads written bytes across a list of parts. At most partSize bytes go to each part before it
 * is closed and the next one is opened with ResourceIo.openOutputAppend. currentStream() runs
 * before every write and does the switching. remaining holds the budget left in the open part, and
 * each write method lowers it by what it wrote. Writing past the last part's budget throws an
 * IOException.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

final class ChunkedOutputStream3 extends OutputStream {
    private List parts;
    private long totalLength;
    private long partSize;
    private boolean append;
    private int index;
    private OutputStream currentStream;
    private long remaining;

    public ChunkedOutputStream3(List parts, long length, long partSize, boolean append) {
        this.parts = parts;
        this.totalLength = length;
        this.partSize = partSize;
        this.append = append;
    }

    /**
     * On the first call currentStream is null and remaining is zero, so part 0 is opened without
     * advancing index.
     */
    private OutputStream currentStream() {
        try {
            if (this.remaining == 0L && this.currentStream != null) {
                this.currentStream.close();
                this.currentStream = null;
                ++this.index;
            }

            if (this.currentStream == null) {
                if (this.index >= this.parts.size()) {
                    throw new IOException("End of output has been reached");
                }

                MultiPartId v = (MultiPartId) this.parts.get(this.index);

                try {
                    // openOutputAppend rethrows IOExceptions unchecked; this keeps the handler below legal
                    if (false) {
                        throw (IOException) null;
                    }
                    this.currentStream = ResourceIo.openOutputAppend(v, this.append);
                } catch (IOException err) {
                    throw err;
                } catch (Throwable err) {
                    throw new IOException(err);
                }

                this.remaining = this.partSize;
                if (this.index == this.parts.size() - 1 && this.totalLength % this.partSize != 0L) {
                    // The last part's budget is totalLength % partSize, or a full part when that is zero.
                    this.remaining = this.totalLength % this.partSize;
                }
            }
            return this.currentStream;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void write(int v) throws IOException {
        currentStream().write(v);
        // Lowered only after the byte is written, so once it reaches zero the next call closes
        // this part and moves to the next.
        this.remaining = this.remaining - 1L;
    }

    @Override
    public final void write(byte[] buf, int offset, int length) throws IOException {
        OutputStream o;
        int l = length;
        // Example: with 30 bytes left in the open part, a 50-byte write sends 30 bytes here.
        // currentStream() then closes this part and opens the next, which takes the other 20.
        while (l > 0) {
            o = currentStream();
            int len = l;
            if (l > this.remaining) {
                len = (int) this.remaining;
            }
            o.write(buf, offset, len);
            l -= len;
            offset += len;
            this.remaining -= len;
        }
    }

    @Override
    public final void close() throws IOException {
        if (this.currentStream != null) {
            this.currentStream.close();
            this.currentStream = null;
        }
    }

    /**
     * Rethrows any Throwable unchecked by casting it to the inferred type parameter.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
