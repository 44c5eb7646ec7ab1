/*
 * Defines an int value type bounded by minValue and maxValue. parseValue trims the text, maps
 * "infinity" and "-infinity" to the int extremes, and otherwise uses Integer.parseInt. isValid
 * checks the parsed value against the bounds. formatRadix reverses the mapping, so a bound at
 * either extreme prints as the infinity word. The static fields nonNegative and positive expose
 * the [0, max] and [1, max] ranges.
 */
package app.core;

public final class IntegerType extends ValueType {

	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;

	private int radix = 10;

	static {
		new IntegerType();
	}

	public final static IntegerType nonNegative = new IntegerType(0, Integer.MAX_VALUE);

	public final static IntegerType positive = new IntegerType(1, Integer.MAX_VALUE);

	static {
		new IntegerType(Integer.MIN_VALUE, -1);
	}

	public IntegerType() {
	}

	private IntegerType(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public IntegerType(int minValue, int maxValue, int flags) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		IntegerType y = (IntegerType) e;

		if (this.minValue != y.minValue)
			return false;

		if (this.maxValue != y.maxValue)
			return false;

		if (this.radix != y.radix)
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 10;
	}

	@Override
	public final String getTypeName() {
		return "integer";
	}

	@Override
	public final boolean isValid(String s) {
		if (s == null)
			return false;

		int value;
		// Catching Throwable turns every parse failure into false, including "12a" and an overflow
		// such as "3000000000".
		try {
			value = parseValue(s);
		} catch (Throwable e) {
			return false;
		}

		// For example, nonNegative rejects "-1". "infinity" parses to Integer.MAX_VALUE, so it
		// passes whenever the upper bound is the default.
		if (value < this.minValue || value > this.maxValue)
			return false;

		return true;
	}

	@Override
	public final Object convert(Object rawValue) {
		// Integers come back as they are. Any other object is parsed from its toString, so null
		// throws NullPointerException.
		if (rawValue instanceof Integer)
			return rawValue;

		return new Integer(parseValue(rawValue.toString()));
	}

	@Override
	public final String describe() {
		return "Integer number (base " + this.radix + ") in the range [" + formatRadix(this.minValue, this.radix) + "," + formatRadix(this.maxValue, this.radix) + "]";
	}

	public static int parseValue(String s) {
		try {
			// The checked exception is sent out unchecked through rethrow, so callers see it
			// without a throws clause.
			if (s == null)
				throw new Exception("Null value cannot be converted to an integer.");

			s = s.trim();

			if (s.equalsIgnoreCase("-infinity"))
				return Integer.MIN_VALUE;

			if (s.equalsIgnoreCase("infinity"))
				return Integer.MAX_VALUE;

			// Parsing is always decimal here. The radix field affects only describe and format2.
			return Integer.parseInt(s);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	@Override
	public final String format2(Object value) {
		// Strings are returned as written. Any other value must be a Number, or the cast throws
		// ClassCastException.
		if (value instanceof String)
			return (String) value;

		return formatRadix(((Number) value).intValue(), this.radix);
	}

	private static String formatRadix(int value, int radix) {
		// For example, formatRadix(255, 16) gives "FF", and the extremes become the infinity words
		// that parseValue accepts back.
		if (value == Integer.MIN_VALUE) {
			return "-infinity";
		} else if (value == Integer.MAX_VALUE) {
			return "infinity";
		} else {
			String s = Integer.toString(value, radix);
			if (radix != 10) {
				// we need to uppercase letters for any base higher than decimal
				s = s.toUpperCase();
			}
			return s;
		}
	}

	@Override
	public final Class getValueClass() {
		return Integer.class;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
