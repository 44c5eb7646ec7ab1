/*
 * Pairs an optional text with an int kind; the text constructor picks kind 1 for null text and 4
 * otherwise, and toString returns the text, possibly null.
 */
package arc.xml;

public class XmlDocDefnWriter {
	private String text;
	private int kind;

	public XmlDocDefnWriter(String text) {
		this.text = text;
		if (text == null) {
			this.kind = 1;
		} else {
			this.kind = 4;
		}
	}

	public XmlDocDefnWriter(int kind) {
		this.kind = kind;
		this.text = null;
	}

	public String getText() {
		return this.text;
	}

	public int getKind() {
		return this.kind;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
