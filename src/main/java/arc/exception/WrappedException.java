package arc.exception;

/**
 * Carries another throwable unchecked; the failure it stands for is its cause.
 */
public class WrappedException extends RuntimeException {

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
