/*
 * Unchecked exception carrying a message and, optionally, the underlying cause.
 */
package arc.network.secure;

public class ExCertificateProblem extends RuntimeException {

    public ExCertificateProblem(String s) {
        super(s);
    }

    public ExCertificateProblem(String s, Throwable throwable) {
        super(s, throwable);
    }
}
