/*
 * Checked exception, separate from java.util.concurrent.TimeoutException, with only the implicit
 * constructor.
 */
package arc.exception;

public class TimeoutException extends Exception {

    
}
