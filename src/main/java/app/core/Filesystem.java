package app.core;

import java.io.File;

/**
 * Helpers for path strings with a given separator.
 */
public final class Filesystem {

	/**
	 * The file path relative to base, split at its last separator. For "/a/b/c/f.txt" below "/a"
	 * the directory is "b/c/", for a file directly below base "", and null for a path not below
	 * base.
	 */
	public static PathParts relativeParts(String path, String base, boolean ignoreCase) {
		String prefix = trimTrailing(base, File.separator) + File.separator;
		PathParts parts = new PathParts();
		if (ignoreCase ? path.regionMatches(true, 0, prefix, 0, prefix.length()) : path.startsWith(prefix)) {
			String relative = path.substring(prefix.length());
			parts.directory = relative.substring(0, relative.lastIndexOf(File.separator) + 1);
		}
		return parts;
	}

	/**
	 * Joins the two with one separator between them: join("a/", "b", "/") is "a/b".
	 */
	public static String join(String first, String second, String separator) {
		return trimTrailing(first, separator) + separator + (second.startsWith(separator) ? second.substring(separator.length()) : second);
	}

	public static String trimTrailing(String path, String separator) {
		return PathUtil.removeTrailing(path, separator);
	}
}
