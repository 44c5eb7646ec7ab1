package app.core;

import java.io.IOException;

/**
 * Reads and discards every output ("null:" outputs).
 */
public final class NullOutput implements OutputSink {

    @Override
    public final void copyTo(SeekableInputStream in, String type) throws IOException {
        byte[] buf = new byte[8192];
        while (in.read(buf, 0, buf.length) != -1) {
        }
    }

    @Override
    public final int getConcurrency() {
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void close() {
    }
}
