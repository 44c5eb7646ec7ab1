/*
 * Cursor over evaluated entries. It offers look-ahead by a relative offset, forward iteration,
 * cloning, a total size and a mark. Lookups can fail with XPath, path-syntax or URL errors.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

public interface EntryCursor {

    public abstract EvalContext2 peek(int relativeIndex) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
            XPath.ExInvalid, MalformedURLException;

    public abstract boolean hasNext() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid,
            MalformedURLException;

    public abstract EvalContext2 next() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid,
            MalformedURLException;

    public abstract Object clone() throws CloneNotSupportedException;

    public abstract long totalSize();

    public abstract long getMark();

}
