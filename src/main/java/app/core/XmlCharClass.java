package app.core;

import net.sf.saxon.om.NameChecker;

/**
 * The XML name character classes (without the colon, which callers treat themselves).
 */
public final class XmlCharClass {

    public static boolean isNameStartChar(int c) {
        return NameChecker.isNCNameStartChar(c);
    }

    public static boolean isNameChar(int c) {
        return NameChecker.isNCNameChar(c);
    }
}
