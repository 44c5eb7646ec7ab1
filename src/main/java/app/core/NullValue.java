package app.core;

/**
 * Value without text; toString() returns null.
 */
public final class NullValue implements Value {

	/**
	 * Check for string equality
	 * treatment of null
	 */
	@Override
	public final boolean equals(Object obj) {
		// toString() is always null, so any two NullValues are equal.
		if (obj instanceof NullValue) {
			NullValue val = (NullValue) obj;
			String text = this.toString();
			return text == null ? val.toString() == null : text.equals(val.toString());
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return null;
	}
}
