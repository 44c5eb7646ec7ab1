/*
 * Output sink that copies each incoming stream in full into one in-memory
 * GrowableByteArrayOutputStream2 and reports a concurrency and count of one.
 */
package app.core;

import arc.streams.StreamCopy;

import java.io.IOException;

final class StreamCopyHandler implements OutputSink {
    private GrowableByteArrayOutputStream2 sink;

    public StreamCopyHandler(GrowableByteArrayOutputStream2 sink) {
        this.sink = sink;
    }

    @Override
    public final void copyTo(SeekableInputStream source, String transferName) throws IOException {
        // transferName is ignored, and successive copies write into the same sink.
        StreamCopy.copy(source, this.sink);
    }

    /**
     * Leaves the sink open, so its bytes remain available after the transfer.
     */
    @Override
    public final void close() {
    }

    @Override
    public final int getConcurrency() {
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }
}
