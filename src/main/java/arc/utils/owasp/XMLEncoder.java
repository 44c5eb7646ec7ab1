/*
 * Holds an XML encoder's mode; each Mode is given, as a string, the characters it deals with, from
 * all five in ALL down to three for either quoted-attribute form.
 */
package arc.utils.owasp;

import app.core.HexDigits;

final class XMLEncoder extends HexDigits {

    private XMLEncoder.Mode mode;


	@Override
	public final String toString() {
		return new StringBuilder("XMLEncoder(")
				.append(this.mode)
				.append(")").toString();
	}

    enum Mode {
          ALL("&<>'\""),
            CONTENT("&<>"),
            ATTRIBUTE("&<'\""),
            SINGLE_QUOTED_ATTRIBUTE("&<'"),
            DOUBLE_QUOTED_ATTRIBUTE("&<\"");

            private Mode(String chars) {
                // Reads each character of chars in turn; an empty string gives no reads.
                int i = 0;
                int n = chars.length();
                while (i < n) {
                    chars.charAt(i);
                    i++;
                }
            
            }

    }
}
