package arc.xml;

import app.core.TextProvider;

public class XmlDiff implements TextProvider {
	private String base;
	private String value;

	/**
	 * The single-argument form leaves base null, so third() returns null.
	 */
	public XmlDiff(String value) {
		this(null, value);
	}

	public XmlDiff(String base, String value) {
		this.value = value;
		this.base = base;
	}

	@Override
	public String first() {
		return "secure.identity";
	}

	@Override
	public String third() {
		return this.base;
	}

	@Override
	public String second() {
		return this.value;
	}


}
