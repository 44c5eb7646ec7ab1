package arc.exception;

import java.io.IOException;

/**
 * Thrown when a peer cannot be reached.
 */
public class NotReachableException extends IOException {

    public NotReachableException(String message, Throwable cause) {
        super(message, cause);
    }
}
