/*
 * Compares the current node's path with a fixed string, exactly or ignoring case. A mode then
 * checks the node's mark: 1 requires isUnmarked(), 2 requires marked, and any other value accepts.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

public final class EqualsMatcher extends Condition {

    // Instance.
    private String expected;
    private int mode = 3;
    public boolean ignoreCase;

    // Constructors.
    public EqualsMatcher(String name, int mode, String pattern) {
        super(null);
        expected = pattern;
        // The default of 3 is always overwritten here, and 3 accepts without checking the mark.
        this.mode = mode;
        ignoreCase = false;
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        EvalContext2 node = cursor.peek(0);
        String value = node.path;
        // ignoreCase is public and starts false, so case-insensitive comparison must be switched
        // on after construction. A null path never equals the expected text.
        if (ignoreCase) {
            if (!expected.equalsIgnoreCase(value))
                return false;
        } else if (!expected.equals(value))
            return false;
        if (mode == 1) {
            if (node.isUnmarked())
                return true;
        } else if (mode == 2) {
            if (node.marked)
                return true;
        } else
            return true;
        return false;
    }

}
