/*
 * Defines a keyword value type that accepts any non-null string and passes values through convert
 * unchanged. format2 uses toString, and isSameType adds no checks beyond the base class.
 */
package app.core;

public final class KeywordType extends ValueType {

	private NullValue keywords = null;

	static {
		new KeywordType();
	}

	public KeywordType() {
		super();
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 17;
	}

	@Override
	public final String getTypeName() {
		return "keyword";
	}

	@Override
	public final String describe() {
		return "a keyword";
	}

	@Override
	public final boolean isValid(String s) {
		if (s == null)
			return false;

		// Any non-null text is accepted, including the empty string.
		return true;
	}

	@Override
	public final Object convert(Object rawValue) {
		return rawValue;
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
