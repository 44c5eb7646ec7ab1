/*
 * Defines a string type named "password". format2 returns the real text only while the current
 * thread is marked unmasked, and otherwise returns a fixed six-asterisk mask.
 */
package app.core;

public final class PasswordType extends StringType {

	static {
		new PasswordType();
	}

	private static PasswordType unlimitedInstance = new PasswordType();
	static {
		unlimitedInstance.setUnlimited(Integer.MAX_VALUE);
	}

	@Override
	public final String getTypeName() {
		return "password";
	}

	@Override
	public final String format2(Object value) {
		if (isUnmasked()) {
			return value.toString();
		} else {
			return "******";
		}
	}

	@Override
	public final Class getValueClass() {
		return null;
	}

}
