package arc.utils.owasp;

import app.core.HexDigits;

final class JavaScriptEncoder extends HexDigits {
	private JavaScriptEncoder.Mode mode;

	private boolean asciiOnly;

	@Override
	public final String toString() {
		// Renders as JavaScriptEncoder(mode=X,ASCII), or ending in UNICODE when asciiOnly is
		// false.
		return new StringBuilder("JavaScriptEncoder(mode=")
				.append(this.mode)
				.append(",").append(this.asciiOnly ? "ASCII" : "UNICODE").append(")")
				.toString();
	}

	/**
	 * Where the encoded text goes: JavaScript source, an HTML attribute, a script block, or
	 * HTML.
	 */
	enum Mode {
		SOURCE, ATTRIBUTE, BLOCK, HTML
	}
}
