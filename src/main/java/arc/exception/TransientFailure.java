package arc.exception;

/**
 * Throwable created when a transient failure occurs.
 *
 */
public class TransientFailure extends Throwable {
    
    
    public TransientFailure(Throwable e) {
        super("Transient failure: " +e.getMessage(), e);
    }
    
    
    public TransientFailure(String message, Throwable cause) {
        super(message, cause);
    }
    
    
}
