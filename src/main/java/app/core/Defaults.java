/*
 * Holds shared values: the UTF-8 charset and a process-wide counter, starting at 1, that callers
 * can increment atomically.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public final class Defaults
{
	// *** CONSTANTS ***
	public static final Charset UTF_8 = StandardCharsets.UTF_8;
	
	// *** MEMBER VARIABLES ***
	public static AtomicLong MESSAGE_ID = new AtomicLong(1L);
		
}
