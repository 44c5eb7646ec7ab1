package arc.exception;

/**
 * Runtime exception indicating an attempt to modify when read only.
 *
 */
public class ReadOnlyNotPermittedException extends RuntimeException {
    
    
    public ReadOnlyNotPermittedException() {
        super("Attempt to modify, when read only.");
    }
    
}
