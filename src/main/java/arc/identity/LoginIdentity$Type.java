package arc.identity;

public enum LoginIdentity$Type {
	CERTIFICATE("certificate"),
	CREDENTIAL("credential"),
	TOKEN("token"),
	OTHER("other");

	private String label;

	private LoginIdentity$Type(String label) {
		this.label = label;
	}

	/**
	 * Returns the lowercase label, not the constant name, e.g. "token" for TOKEN.
	 */
	@Override
	public final String toString() {
		return this.label;
	}
}
