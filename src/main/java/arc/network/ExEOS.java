package arc.network;

import java.io.EOFException;

/**
 * The peer closed the stream before the expected data arrived.
 */
public class ExEOS extends EOFException {

    public ExEOS() {
        super("Unexpected end of stream");
    }
}
