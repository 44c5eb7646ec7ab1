/*
 * Stores one attribute as a qualified name, its local part and an untyped value, turning the value
 * into text only when it is read, compared or printed.
 */
package app.core;

public final class Attribute extends BaseAttribute {
	XmlElement parent = null;
	String qualifiedName;
	public String localName;
	Object value;

	/**
	 * The local name is everything after the first colon: "ns:id" gives "id", "a:b:c" gives "b:c",
	 * and a name with no colon is used for both fields.
	 */
	public Attribute(String name, Object value) {
		int colon;
		if ((colon = name.indexOf(':')) == -1) {
			this.localName = name;
			this.qualifiedName = name;
		} else {
			this.localName = name.substring(colon + 1);
			this.qualifiedName = name;
		}
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		Attribute other;
		if (!qualifiedName.equals((other = (Attribute) o).qualifiedName)) {
			return false;
		}
		String formatted;
		if (!StringJoiner.equalsNullSafe((formatted = formatValue((AttributeContext) null)), other.formatValue((AttributeContext) null))) {
			return false;
		}
		return true;
	}

	@Override
	public final XmlElement getParent() {
		return parent;
	}

	@Override
	public final String getQualifiedName() {
		return qualifiedName;
	}

	@Override
	public final String getLocalName() {
		return localName;
	}

	@Override
	public final String getValue() {
		return formatValue((AttributeContext) null);
	}

	/**
	 * Without a context the value's toString is used. With one, the context's formatter is tried
	 * first, and any Throwable from it falls back to toString. A null value stays null either way.
	 */
	public final String formatValue(AttributeContext ctx) {
		if (value == null) {
			return null;
		}
		if (ctx == null) {
			return value.toString();
		}
		try {
			AttributeContext c;
			return (c = ctx).formatter.format(value);
		} catch (Throwable e) {
			return value.toString();
		}
	}

	@Override
	public final void setValue(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return qualifiedName + "=\"" + formatValue((AttributeContext) null) + '"';
	}
}
