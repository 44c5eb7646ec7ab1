/*
 * Checked IOException subtype that has only the implicit no-argument constructor.
 */
package arc.exception;

import java.io.IOException;

public class NoSpaceException extends IOException {
    
    
}
