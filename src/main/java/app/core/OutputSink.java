package app.core;

import java.io.IOException;

/**
 * Receives the content outputs of a service call, one copyTo per output.
 */
public interface OutputSink {
    void copyTo(SeekableInputStream in, String type) throws IOException;

    /**
     * The number of outputs this sink accepts from one call.
     */
    int getConcurrency();

    int getCount();

    void close();
}
