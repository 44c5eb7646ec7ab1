package arc.exception;

/**
 * An I/O failure that may not recur, so the operation may be tried again. Unchecked: callers
 * catch it around calls that declare nothing.
 */
public class TransientIOFailure extends RuntimeException {

    public TransientIOFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
