package arc.exception;

/**
 * Thrown when an operation stops because it was aborted.
 */
public class AbortedException extends RuntimeException {

    public AbortedException() {
        super("Aborted");
    }

    public AbortedException(String message) {
        super(message);
    }
}
