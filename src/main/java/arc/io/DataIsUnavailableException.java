/*
 * An IOException subtype that holds a per-thread slot for one instance.
 */
package arc.io;

import java.io.IOException;

public class DataIsUnavailableException extends IOException {
	private static final ThreadLocal<DataIsUnavailableException> ephemeral = new ThreadLocal<>();
}
