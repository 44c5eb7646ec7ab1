package arc.xml.xpath;

import java.util.Vector;

/**
 * Thrown by XPathCompiler when an XPath does not parse. The column is -1 when no token position is
 * known.
 */
public class ExSyntaxError extends Exception {

    public ExSyntaxError(String xpath, int column, String msg) {
        super("Syntax error in XPath '" + xpath + "'" + (column < 0 ? "" : " at column " + column) + ": " + msg);
    }

    /**
     * The expected token sequences are listed after what was found.
     */
    public ExSyntaxError(String xpath, int column, Vector expected, String found) {
        this(xpath, column, found + ". Expected one of: " + String.join(", ", expected));
    }
}
