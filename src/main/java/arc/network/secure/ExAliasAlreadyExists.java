/*
 * Unchecked exception with no message or cause; callers need not declare it.
 */
package arc.network.secure;

public class ExAliasAlreadyExists extends RuntimeException {
    public ExAliasAlreadyExists() {
        super();
    }
}
