/*
 * Turns the bound text of a range spec into a Comparable for Range.parse.
 */
package app.core;

public interface ValueParser {

	public Comparable parseBound(String spec);

}
