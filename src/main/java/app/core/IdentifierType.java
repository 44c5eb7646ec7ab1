/*
 * Defines an identifier value type. isValid accepts text whose first character is a letter, an
 * underscore or an extra character, and whose later characters are letters, digits, underscore,
 * dash, dot, or at most one colon when namespaces are allowed. isSameType compares the namespace
 * flag, the length bounds and the extra-character set after the base check. convert passes values
 * through unchanged, and format2 uses toString.
 */
package app.core;

public final class IdentifierType extends ValueType {

	private boolean allowNamespace;

	private int minLength = 1;
	private int maxLength = Integer.MAX_VALUE;

	private char[] extraChars = null; // characters besides letters, digits, underscore, dash and dot

	static {
		new IdentifierType();
		new IdentifierType(true, Integer.MAX_VALUE);
	}

	public IdentifierType() {
	}

	private IdentifierType(boolean allowNamespace, int maxLength) {
		this(true, 1, Integer.MAX_VALUE);
	}

	private IdentifierType(boolean allowNamespace, int minLength, int maxLength) {
		this(allowNamespace, 1, maxLength, null);
	}

	private IdentifierType(boolean allowNamespace, int minLength, int maxLength, char[] extraChars) {
		this.allowNamespace = allowNamespace;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.extraChars = null; // TODO: &*& fix me
	}

	@Override
	public final boolean isSameType(ValueType e) {
		if (!super.isSameType(e))
			return false;

		IdentifierType q = (IdentifierType) e;

		if (this.allowNamespace != q.allowNamespace)
			return false;

		if (this.minLength != q.minLength)
			return false;

		if (this.maxLength != q.maxLength)
			return false;

		if (!Utils.equalsNullSafe(this.extraChars, q.extraChars)) // char[] neither implements equals() nor hashcode(); we should not compare references (defeats the purpose of isSameType())
			return false;

		return true;
	}

	@Override
	public final int getTypeCode() {
		return 9;
	}

	@Override
	public final String getTypeName() {
		return "identifier";
	}

	@Override
	public final boolean isValid(String s) {
		if (s == null)
			return false;

		boolean colonFound = false;

		// An empty string never enters the loop, so it is accepted.
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);

			// A colon can never come first, because it fails the letter-or-underscore test here.
			// For example, "1abc" and ":id" are rejected at the first character.
			if (i == 0) {
				if (!Character.isLetter(ch) && ch != '_' && !matchesChars(ch, this.extraChars)) {
					// first char must be letter or underscore (or extra)
					return false;
				}
			} else {
				// With namespaces allowed, "ns:id" passes and "a:b:c" fails at the second colon. A
				// trailing colon, as in "ns:", is still accepted.
				if (ch == ':') {
					if (!this.allowNamespace) {
						return false;
					}

					if (colonFound) {
						// already an ':' encountered, second occurence of ':'
						return false;
					}

					colonFound = true;
				} else {
					ch = s.charAt(i);

					if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-' && ch != '.') {
						if (!matchesChars(ch, this.extraChars))
							return false;
					}
				}
			}
		}

		return true;
	}

	// true if ch is one of the given characters
	private static boolean matchesChars(char ch, char[] chars) {
		// A null array matches nothing, so only the fixed character classes apply.
		if (chars != null) {
			for (char c : chars) {
				if (c == ch)
					return true;
			}
		}
		return false;
	}

	@Override
	public final String describe() {
		String s1;

		if (this.allowNamespace)
			s1 = "a namespace qualfied identifier - namespace separated by ':' is optional (e.g. ns:id)";
		else
			s1 = "an identifier";

		// Integer.MAX_VALUE marks an unbounded length, so the length is left out of the text.
		if (this.maxLength == Integer.MAX_VALUE)
			return s1 + " that can include the following characters: [a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
		else
			return s1 + " (up to " + this.maxLength + " characters) that can include the following characters: [a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
	}

	@Override
	public final Object convert(Object rawValue) {
		return rawValue;
	}

	@Override
	public final String format2(Object value) {
		// A null value throws NullPointerException here.
		return value.toString();
	}

	@Override
	public final Class getValueClass() {
		return null;
	}

}
