/*
 * Plain mutable holder for a name string and a value string, with no behaviour.
 */
package app.core;

public final class NameValueEntry {
	public String name;
	public String value;
}
