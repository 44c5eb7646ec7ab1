/*
 * Filter value with an optional type, written as a type attribute when one is set.
 */
package app.core;

public final class FilterSpec {

	public FilterSpec(String value, String type) {
		this.value = value;
		this.type = type;
	}

	public String value;

	public String type;

}
