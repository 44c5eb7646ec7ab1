package arc.xml;

import app.core.TarEntry;

public final class XmlDiff$Difference {

        private String doc1;
        private String doc2;
        private XmlDiff$Difference$Type type;

        @Override
        public final boolean equals(Object obj) {
            // instanceof also rejects null.
            if (!(obj instanceof XmlDiff$Difference)) {
                return false;
            }
            XmlDiff$Difference other = (XmlDiff$Difference) obj;
            // type and doc1 are dereferenced directly, so a null in either on this side throws.
            if (this.type.equals(other.type) && this.doc1.equals(other.doc1) && TarEntry.equalsNullSafe(this.doc2, other.doc2) && TarEntry.equalsNullSafe(null, null)) {
                return true;
            }
            return false;
        }

    }
