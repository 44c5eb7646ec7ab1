package arc.function.parser;

/**
 * Thrown when a variable is assigned while no variable scope is open.
 */
public class ExNoScope extends RuntimeException {

    public ExNoScope() {
        super("No variable scope is open");
    }
}
