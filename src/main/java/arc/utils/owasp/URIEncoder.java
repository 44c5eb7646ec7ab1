/*
 * Holds a URI encoder's mode, either a single component or a full URI; each Mode constructor
 * receives a pair of 64-bit masks, and toString reports the mode.
 */
package arc.utils.owasp;

import app.core.HexDigits;

final class URIEncoder extends HexDigits {
    static {
        "0123456789ABCDEF".toCharArray();
    }

    private URIEncoder.Mode mode;

    @Override
	public final String toString() {
		return new StringBuilder("URIEncoder(mode=").append(this.mode).append(")").toString();
	}

    public enum Mode {
        COMPONENT(288054454291267584L, 5188146764422578174L),
        FULL_URI(-5764607686242992128L, 5188146765093666815L);

        private Mode(long lowMask, long highMask) {
        }

   
    }
}
