package arc.utils.owasp;

import app.core.HexDigits;

final class XMLEncoder extends HexDigits {

    private XMLEncoder$Mode mode;


	@Override
	public final String toString() {
		// There is no "mode=" prefix here, unlike the other encoders: XMLEncoder(CONTENT).
		return new StringBuilder("XMLEncoder(")
				.append(this.mode)
				.append(")").toString();
	}



}
