/*
 * Defines a list value type. Text is split on the delimiter characters with StringTokenizer, and
 * each token is validated or converted through the element type. convert returns a Vector of the
 * converted elements, or an existing List unchanged.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ListType extends ValueType {

	private ValueType element = null;

	private String delimiter = null;

	public ListType() {
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		ListType g = (ListType) e;

		// Both delimiter and element must be set before comparing, or this throws
		// NullPointerException.
		if (!this.delimiter.equals(g.delimiter))
			return false;

		if (!this.element.isSameType(g.element))
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 11;
	}

	@Override
	public final String getTypeName() {
		return "list";
	}

	@Override
	public final boolean isValid(String s) {
		// StringTokenizer treats each delimiter character separately and skips empty tokens. For
		// example, "a,,b" with "," yields "a" and "b". An empty string yields no tokens, so it is
		// valid.
		StringTokenizer tok = new StringTokenizer(s, this.delimiter);
		while (tok.hasMoreTokens()) {
			String s2 = tok.nextToken();
			if (!this.element.isValid(s2))
				return false;
		}

		return true;
	}

	@Override
	public final String describe() {
		return "List of " + this.element.getTypeName() + "(" + this.element.describe() + ") separated by '" + this.delimiter + "'";
	}

	@Override
	public final Object convert(Object rawValue) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid {
		if (rawValue instanceof List)
			return rawValue;

		StringTokenizer tok = new StringTokenizer(rawValue.toString(), this.delimiter);
		// The Vector is sized from countTokens, so it needs no regrowth for the tokens that
		// follow.
		List theList = new Vector(tok.countTokens());
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			Object element = this.element.convert(s);
			theList.add(element);
		}
		return theList;
	}

	@Override
	public final String format2(Object value) {
		return value.toString();
	}

	@Override
	public final Class getValueClass() {
		return null;
	}

}
