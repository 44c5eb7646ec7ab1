package app.core;

/**
 * The parts of a split path. directory is the part up to and with the last separator ("" when
 * there is none), or null when the path could not be split.
 */
public final class PathParts {

	public String directory;

	/**
	 * The part before the last separator and the part after it.
	 */
	public String parent;
	public String name;
}
