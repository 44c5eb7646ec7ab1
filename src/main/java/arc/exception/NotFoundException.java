package arc.exception;

/**
 * Something looked up by name does not exist.
 */
public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
