package arc.utils.owasp;

import app.core.HexDigits;

final class URIEncoder extends HexDigits {
    static {
        "0123456789ABCDEF".toCharArray();
    }

    private URIEncoder$Mode mode;

    @Override
	public final String toString() {
		// The output has the form URIEncoder(mode=COMPONENT).
		return new StringBuilder("URIEncoder(mode=").append(this.mode).append(")").toString();
	}

}
