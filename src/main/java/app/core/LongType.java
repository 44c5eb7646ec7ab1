/*
 * Defines a long value type with the same shape as the int type, using Long extremes for
 * "infinity" and "-infinity". isValid and parseLong always parse in base 10. convert parses in the
 * instance radix and returns a Long. parseWithRadix trims the text, maps the infinity words, and
 * replaces a parse failure with an exception naming the text. formatWithRadix writes the extremes
 * back as the infinity words.
 */
package app.core;

public final class LongType extends ValueType {

	private long minValue = Long.MIN_VALUE;
	private long maxValue = Long.MAX_VALUE;

	private int radix = 10;

	static {
		new LongType();
	}

	public final static LongType nonNegative = new LongType(0L, Long.MAX_VALUE);

	public final static LongType positive = new LongType(1L, Long.MAX_VALUE);

	static {
		new LongType(Long.MIN_VALUE, -1L);
	}

	public LongType() {
	}

	private LongType(long minValue, long maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		LongType u = (LongType) e;

		if (this.minValue != u.minValue)
			return false;

		if (this.maxValue != u.maxValue)
			return false;

		if (this.radix != u.radix)
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 12;
	}

	@Override
	public final String getTypeName() {
		return "long";
	}

	@Override
	public final boolean isValid(String s) {
		if (s == null)
			return false;

		long value;
		try {
			// Any failure, including a null or non-numeric string, is reported as invalid rather
			// than thrown.
			value = parseLong(s);
		} catch (Throwable e) {
			return false;
		}

		if (value < this.minValue || value > this.maxValue)
			return false;

		return true;
	}

	@Override
	public final Object convert(Object rawval) {
		try {
			// This check runs before parseWithRadix, which would otherwise turn null into 0.
			if (rawval == null)
				throw new Exception("Null value cannot be converted to a long integer.");

			if (rawval instanceof Long)
				return rawval;

			String s = rawval.toString();
			// radix starts at 10, so text such as "ff" is rejected unless the radix is raised.
			return new Long(parseWithRadix(s, 0, this.radix));
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	public static long parseLong(String s) {
		try {
			if (s == null)
				throw new Exception("Null value cannot be converted to a long integer.");

			return parseWithRadix(s, 0, 10);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Trims the text, maps the infinity words to the Long extremes, and otherwise parses in the
	 * given radix. For example, " 42 " in radix 10 gives 42, and "-INFINITY" gives Long.MIN_VALUE.
	 */
	private static long parseWithRadix(String s, long defaultValue, int radix) {
		try {
			if (s == null)
				return 0; // GIGO

			s = s.trim();

			if (s.equalsIgnoreCase("-infinity"))
				return Long.MIN_VALUE;

			if (s.equalsIgnoreCase("infinity"))
				return Long.MAX_VALUE;

			try {
				// TODO: nail down long parsing RE: radix issue
				return Long.parseLong(s, radix);
			} catch (Throwable e) {
				// The new exception carries the trimmed text, and the outer catch sends it out
				// unchecked.
				throw new Exception("Cannot convert \"" + s + "\" to long integer");
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	@Override
	public final String describe() {
		return "Long (integer) number (base " + this.radix + ") in the range [" + formatWithRadix(this.minValue, this.radix) + "," + formatWithRadix(this.maxValue, this.radix) + "]";
	}

	@Override
	public final String format2(Object value) {
		if (value instanceof String)
			return (String) value;

		return formatWithRadix(((Number) value).longValue(), this.radix);
	}

	/**
	 * For example, formatWithRadix(255L, 16) gives "FF". Long.MAX_VALUE gives "infinity", which
	 * parseWithRadix maps back.
	 */
	private static String formatWithRadix(long value, int radix) {
		if (value == Long.MIN_VALUE) {
			return "-infinity";
		} else if (value == Long.MAX_VALUE) {
			return "infinity";
		} else {
			String s = Long.toString(value, radix);
			if (radix != 10) {
				// need to uppercase letters for any base higher than decimal
				s = s.toUpperCase();
			}
			return s;
		}
	}

	@Override
	public final Class getValueClass() {
		return Long.class;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The same undeclared rethrow as in the other value types: callers write "throw
		// rethrow(ex)".
		throw (T) thrown;
	}

}
