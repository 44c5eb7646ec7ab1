package arc.network;

import java.io.IOException;

/**
 * A network read or write failed; the request may be sent again on a new connection.
 */
public class ExIO extends IOException {

    public ExIO(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
