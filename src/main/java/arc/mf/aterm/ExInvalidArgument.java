package arc.mf.aterm;

/**
 * Thrown when a command or tool is given an argument it cannot use.
 */
public class ExInvalidArgument extends RuntimeException {

    public ExInvalidArgument(String message) {
        super(message);
    }
}
