package arc.network.secure;

/**
 * Unchecked; a key store could not be opened, read or written.
 */
public class ExKeyStoreProblem extends RuntimeException {

    public ExKeyStoreProblem(String s) {
        super(s);
    }

    public ExKeyStoreProblem(String s, Throwable throwable) {
        super(s, throwable);
    }
}
