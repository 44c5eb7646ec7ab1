/*
 * Target folder for matched files, and whether existing files there may be replaced.
 */
package app.core;

public final class Destination {

	public String path;
	public boolean overwrite = false;

	public Destination(String path, boolean overwrite) {
		this.path = path;
		this.overwrite = overwrite;
	}

}
