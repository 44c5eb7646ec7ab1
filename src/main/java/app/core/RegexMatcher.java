/*
 * Matches the current node's path against a regular expression that must cover the whole path. A
 * mode then checks the node's mark: 1 requires isUnmarked(), 2 requires marked, and any other
 * value accepts.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher extends Condition {

    // Instance.
    private String pattern;
    private int mode = 3;
    public boolean ignoreCase;

    // Constructors.
    public RegexMatcher(String name, int mode, String pattern) {
        super(null);
        this.pattern = pattern;
        this.mode = mode;
        ignoreCase = false;
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        EvalContext2 node = cursor.peek(0);
        String value = node.path;
        // The pattern is compiled on every call, so an invalid pattern throws
        // PatternSyntaxException when matching, not at construction.
        Pattern regex;
        // CASE_INSENSITIVE without UNICODE_CASE folds only US-ASCII letters.
        if (ignoreCase) {
            regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } else {
            regex = Pattern.compile(pattern);
        }
        Matcher matcher = regex.matcher(value);
        // matches() needs the whole path to fit, so "a.c" accepts "abc" but not "xabc".
        if (matcher.matches()) {
            if (mode == 1) {
                if (node.isUnmarked())
                    return true;
            } else if (mode == 2) {
                if (node.marked)
                    return true;
            } else
                return true;
        }
        return false;
    }

}
