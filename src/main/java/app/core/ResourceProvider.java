package app.core;

import java.io.IOException;

/**
 * Opens the resources of one URL scheme; ProviderRegistry holds them by scheme name.
 */
public interface ResourceProvider {

    SeekableInputStream openInput() throws IOException;

    /**
     * A new input from the start of the resource.
     */
    SeekableInputStream newInput() throws IOException;

    SeekableInputStream openStream() throws IOException;

    boolean isEmpty();

    long getLength() throws IOException;
}
