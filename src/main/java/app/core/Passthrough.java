package app.core;

/**
 * Helpers that pass values through unchanged.
 */
public final class Passthrough {

	/**
	 * Return the supplied string unchanged.
	 */

	public static String identity(String s) {
		return s;
	}
	private static Marker2 handler = null;
}
