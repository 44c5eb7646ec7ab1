package arc.function;

/**
 * Thrown by the error() function with the message it was given.
 */
public class FunctionErrorException extends Exception {

    public FunctionErrorException(String msg) {
        super(msg);
    }
}
