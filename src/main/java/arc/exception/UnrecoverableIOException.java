/*
 * Checked IOException subtype whose only constructor is the implicit no-argument one.
 */
package arc.exception;

import java.io.IOException;

public class UnrecoverableIOException extends IOException {
    
    
}
