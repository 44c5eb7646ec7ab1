/*
 * Predicate that decides whether a File is accepted; the FileUtils counting walks use it.
 */
package app.core;

import java.io.File;

public interface FileMatcher {
	public boolean accept(File file);
}
