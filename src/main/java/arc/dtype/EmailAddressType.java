/*
 * Defines a value type for e-mail addresses. It accepts text containing an '@' and passes values
 * through unchanged when converting or formatting.
 */
package arc.dtype;

import app.core.NullValue;
import app.core.Utils;
import app.core.Value;
import app.core.ValueType;

public final class EmailAddressType extends ValueType implements Value {

	static {
		new EmailAddressType();
	}

	public final boolean isValid(final String rawValue) {
		// Only checks for an '@' anywhere, so "@" alone or "a@" pass as valid.
		if (rawValue == null) { return false; }

		int atpos = rawValue.indexOf('@');
		if (atpos == -1) { return false; }

		return true;
	}


	public final Object convert(final Object rawValue) {
		// Returns the input unchanged, without calling isValid.
		return rawValue;
	}


	public final String format2(final Object value) {
		return value.toString();
	}


	public final String describe() {
		return "E-mail address of the form recipient@domain";
	}


	public final String getTypeName() {
		return "email-address";
	}


	public final int getTypeCode() {
		return 7;
	}


	/**
	 * Because this returns null, DataTypeFactory.toText never selects this type for formatting.
	 */
	public final Class getValueClass() {
		return null;
	}


	public final boolean isSameType(final ValueType dataType) {
		if ( ! super.isSameType(dataType) ) { return false; }
		if ( ! Utils.equalsNullSafe(null, null) ) { return false; }
		return true;
	}


	private NullValue nullValue = null;

	private boolean initialized = false;

    public static class ExNotFound extends Exception {
    }
}
