package arc.utils.owasp;

import app.core.HexDigits;

/**
 * Shows the mode, e.g. CSSEncoder(mode=STRING).
 */
class CSSEncoder extends HexDigits {
   
    private CSSEncoder$Mode mode;

    @Override
	public String toString() {
		return new StringBuilder("CSSEncoder(mode=").append(this.mode).append(")").toString();
	}

}
