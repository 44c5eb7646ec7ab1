/*
 * Subtype of UnrecoverableFailure, so handlers catching UnrecoverableFailure also catch it.
 */
package arc.exception;

public class UnrecoverableProtocolFailure extends UnrecoverableFailure {
    
    
}
