/*
 * FileMatcher that accepts every file it is given, so nothing is filtered out.
 */
package app.core;

import java.io.File;

public final class AcceptAllFilter implements FileMatcher {
	@Override
	public final boolean accept(File file) {
		return true;
	}	
}
