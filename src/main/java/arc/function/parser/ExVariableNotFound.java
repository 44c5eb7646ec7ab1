package arc.function.parser;

/**
 * Thrown when a function reads a variable that no enclosing scope holds.
 */
public class ExVariableNotFound extends RuntimeException {

    public ExVariableNotFound(String name) {
        super("Variable not found: " + name);
    }
}
