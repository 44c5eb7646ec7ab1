/*
 * Abstract contract for a named attribute that has a parent element and a string value; subclasses
 * supply the storage, and the case-insensitive name check is built on getQualifiedName.
 */
package app.core;

public abstract class BaseAttribute {
	public abstract XmlElement getParent();

	public abstract String getQualifiedName();

	public abstract String getLocalName();

	public abstract String getValue();

	public abstract void setValue(String value);

	public final boolean equalsQualifiedNameIgnoreCase(String name) {
		return getQualifiedName().equalsIgnoreCase(name);
	}
}
