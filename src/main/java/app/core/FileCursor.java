/*
 * Ordered walk over files that can look ahead, grow at the end, and mark entries so that later
 * walks skip them.
 */
package app.core;

import java.io.File;

public interface FileCursor {

	public boolean hasRemaining();

	public File peek(int offset);

	public File next();

	public void markVisited(File file);

	public void append(File file);

	public boolean isVisited(File file);

	public Object clone() throws CloneNotSupportedException;

}
