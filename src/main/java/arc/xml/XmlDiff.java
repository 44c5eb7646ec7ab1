/*
 * Supplies a fixed first text, an optional base and a value through the TextProvider methods, and
 * defines a Difference between two documents that has a type and two sides.
 */
package arc.xml;

import app.core.TextProvider;
import app.core.Utils;

public class XmlDiff implements TextProvider {
	private String base;
	private String value;

	/**
	 * Leaves base null, so third returns null for a diff built this way.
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

    public final static class Difference {

        private String doc1;
        private String doc2;
        private Difference.Type type;

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof Difference)) {
                return false;
            }
            Difference other = (Difference) obj;
            // type and doc1 must be non-null because equals is called on them, while doc2 may be
            // null on either side; two null doc2 values count as equal.
            if (this.type.equals(other.type) && this.doc1.equals(other.doc1) && Utils.equalsNullSafe(this.doc2, other.doc2) && Utils.equalsNullSafe(null, null)) {
                return true;
            }
            return false;
        }

        /**
         * The kind of a difference; no kinds are named in this client.
         */
        public enum Type {
        }
    }
}
