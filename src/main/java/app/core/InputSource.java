/*
 * Abstracts a source that hands out an InputStream through openStream.
 */
package app.core;

import java.io.InputStream;

public interface InputSource {
	public InputStream openStream();
}
