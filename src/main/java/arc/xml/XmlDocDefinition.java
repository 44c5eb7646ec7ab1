package arc.xml;

import app.core.ElementDefinition;
import app.core.NameIndexKey;
import arc.dtype.XmlDocType;

/**
 * Holds the root element definition of a document.
 */
public final class XmlDocDefinition {
    public ElementDefinition root;

    static {
        new NameIndexKey(null, -1);
    }

    private XmlDocDefinition(String rootName) {
        this.root = null;
        this.root = new ElementDefinition(rootName, XmlDocType.INSTANCE, "root node", 1, 1);
    }

    /**
     * The no-argument form names the root element "root".
     */
    public XmlDocDefinition() {
        this("root");
    }

    /**
     * A document that does not fit its definition.
     */
    public static class ExInvalidXpath extends Exception {
        public ExInvalidXpath(String prefix, String msg) {
            super(formatMessage(prefix, msg));
        }

        /**
         * The prefix, when there is one, names where the error was found.
         */
        public static String formatMessage(String prefix, String msg) {
            return prefix == null ? msg : prefix + ": " + msg;
        }
    }
}
