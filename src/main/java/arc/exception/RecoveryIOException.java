/*
 * Checked IOException subtype with only the implicit constructor, so no message.
 */
package arc.exception;

import java.io.IOException;

public class RecoveryIOException extends IOException {
    
    
}
