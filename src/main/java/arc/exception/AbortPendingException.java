package arc.exception;

/**
 * Runtime exception for operations attempted when the current operation is pending abort.
 *
 */
public class AbortPendingException extends RuntimeException {
    
    public AbortPendingException() {
        super("Operation pending abort");
    }
    
}
