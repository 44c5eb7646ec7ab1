/*
 * Defines a string value type with length bounds, a case mode and a repeat limit. isValid checks
 * only null and the length bounds, canonicalize applies the case mode, and isSameType compares the
 * configured fields. Masking lives in a per-thread flag read by isUnmasked, which PasswordType
 * consults when formatting. Static instances cover each case mode and a variant with minLength 0,
 * which allowsEmpty detects.
 */
package app.core;

import java.util.regex.Pattern;

public class StringType extends ValueType implements Value {

	private int minLength = 1;

	private int maxLength = Integer.MAX_VALUE;

	private Pattern pattern = null;

	private String defaultValue = null;

	private int repeatLimit = 1;

	private boolean trimmed = true;

	private NullValue filter = null;

	private boolean strict = false;

	private CaseMode mode = mixedCase;

	private boolean ignoreCase = false;

	/**
	 * Holds a Boolean per thread. A thread that never set it reads as masked.
	 */
	private static ThreadLocal unmasked = new ThreadLocal();

	/**
	 * These constants are declared before defaultInstance and the other static instances. Static
	 * initializers run in textual order, so mode's initializer sees mixedCase set; moving the
	 * constants below would leave mode null in those instances.
	 */
	private static CaseMode mixedCase = new CaseMode("mixed");

	private static CaseMode upperCase = new CaseMode("upper");

	private static CaseMode lowerCase = new CaseMode("lower");

	private static CaseMode titleCase = new CaseMode("title");

	public static final StringType defaultInstance = new StringType();

	private static StringType unlimitedInstance = new StringType();
	static {
		unlimitedInstance.setUnlimited(Integer.MAX_VALUE);
	}

	static {
		new StringType(upperCase);
		new StringType(lowerCase);
		new StringType(titleCase);
		new StringType(0, Integer.MAX_VALUE);
	}

	public StringType() {
	}

	private StringType(CaseMode mode) {
		this.mode = mode;
	}

	private StringType(int flags, int otherFlags) {
		this.minLength = 0;
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		StringType y = (StringType) e;

		if (this.minLength != y.minLength)
			return false;

		if (this.maxLength != y.maxLength)
			return false;

		if (!Utils.equalsNullSafe(this.pattern, y.pattern))
			return false;

		if (!Utils.equalsNullSafe(this.filter, y.filter))
			return false;

		// CaseMode has no equals of its own, so only the same shared constant matches.
		if (!this.mode.equals(y.mode))
			return false;

		if (this.trimmed != y.trimmed)
			return false;

		if (this.repeatLimit != y.repeatLimit)
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 14;
	}

	@Override
	public String getTypeName() {
		return "string";
	}

	/**
	 * Lifts the repeat limit from its default of 1, and isSameType then tells this instance apart
	 * from the default.
	 */
	public final void setUnlimited(int vl) {
		this.repeatLimit = Integer.MAX_VALUE;
	}

	@Override
	public final String describe() {
		String s;

		// For example, minLength 0 with no maximum gives "String[0..infinity]", and minLength 1
		// with maxLength 20 gives "String[20]".
		if (this.maxLength == Integer.MAX_VALUE) {
			if (this.minLength == 1)
				s = "String";
			else
				s = "String[" + this.minLength + "..infinity]";
		} else {
			if (this.minLength == 1) {
				s = "String[" + this.maxLength + "]";
			} else {
				s = "String[" + this.minLength + ".." + this.maxLength + "]";
			}
		}
		return s;
	}

	@Override
	public final boolean isValid(String s) {
		// Null is valid only when minLength is 0, as in the static instance built with
		// StringType(0, Integer.MAX_VALUE).
		if (s == null) {
			if (this.minLength > 0)
				return false;
			else
				return true;
		}

		if (s.length() < this.minLength)
			return false;

		if (s.length() > this.maxLength)
			return false;

		return true;
	}

	@Override
	public final Object convert(Object rawValue) {
		if (rawValue == null)
			return null;
		return rawValue.toString();
	}

	@Override
	public final String canonicalize(String s) {
		if (s == null)
			return null;

		// Mixed case returns the text unchanged. Any mode other than mixed, title or upper falls
		// through to lower case.
		if (this.mode.equals(mixedCase))
			return s;
		if (this.mode.equals(titleCase)) {
			return StringJoiner.capitalizeWords(s);
		} else if (this.mode.equals(upperCase)) {
			return s.toUpperCase();
		} else {
			return s.toLowerCase();
		}
	}

	@Override
	public String format2(Object value) {
		return value.toString();
	}

	@Override
	public Class getValueClass() {
		return String.class;
	}

	public static boolean isUnmasked() {
		Boolean b = (Boolean) unmasked.get();
		if (b == null) {
			return false;
		} else {
			return b.booleanValue();
		}
	}

	public static boolean allowsEmpty(ValueType vt) {
		// getTypeCode is final here and returns 14, so StringType and its subclasses such as
		// PasswordType all pass this test.
		if (vt.getTypeCode() != 14)
			return false;
		else {
			StringType s = (StringType) vt;
			if (s.minLength == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

}
