package arc.exception;

/**
 * Parent class for unrecoverable failures.
 *
 */
public class UnrecoverableFailure extends Throwable {
    
    
}
