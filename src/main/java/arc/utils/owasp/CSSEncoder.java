/*
 * Holds a CSS encoder's mode; each Mode is built from a CharBitSet of characters, set by code
 * ranges and explicit characters, that its constructor receives.
 */
package arc.utils.owasp;

import app.core.HexDigits;
import app.core.CharBitSet;

class CSSEncoder extends HexDigits {
   
    private CSSEncoder.Mode mode;

    @Override
	public String toString() {
		return new StringBuilder("CSSEncoder(mode=").append(this.mode).append(")").toString();
	}

    enum Mode {

        STRING(new CharBitSet().setRange(32, 126).clearChars("\"'<&/\\>")),
        URL(new CharBitSet().setChars("!#$%").setRange(42, 91).setRange(93, 126).clearChars("/<>"));

        private Mode(CharBitSet chars) {
        }

    }
}
