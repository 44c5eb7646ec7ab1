package arc.function;

/**
 * Thrown when an x* function is called without an element argument and no element context is set.
 */
public class MissingElementContextException extends Exception {

    public MissingElementContextException() {
        super("No element context: the function needs an element argument");
    }
}
