/*
 * Extends Throwable directly, so catch (Exception) blocks do not intercept it.
 */
package arc.exception;

public class NotEmptyException extends Throwable {
    
    
}
