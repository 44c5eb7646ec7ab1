package app.core;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an output to a file ("file:" outputs and plain paths).
 */
public final class FileOutput implements OutputSink {

    private final File file;

    public FileOutput(File file) {
        this.file = file;
    }

    @Override
    public final void copyTo(SeekableInputStream in, String type) throws IOException {
        try (OutputStream out = new FileOutputStream(this.file)) {
            StreamCopy.copy(in, out);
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
