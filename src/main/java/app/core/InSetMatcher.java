/*
 * Matches when the current node's MIME type equals a value in the set. The set holds one
 * MimeTypeImpl built from the constructor parameter.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public final class InSetMatcher extends Condition {

    // Instance.
    private List values;
    private boolean useAttribute;

    // Invoked by clients.
    public InSetMatcher(String name, String param, boolean attribute) {
        super(null);
        useAttribute = attribute;
        values = new Vector(1);
        MimeTypeImpl type = new MimeTypeImpl(param);
        values.add(type);
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        EvalContext2 child = cursor.peek(0);
        if (child == null)
            return false;
        // useAttribute chooses between getProvider() and the provider field. A missing node or a
        // null type gives false.
        MimeType value = (useAttribute) ? child.getProvider() : child.provider;
        if (value == null)
            return false;
        for (int i = 0; i < values.size(); ++i) {
            Object item = values.get(i);
            // equals is called on the node's type with the stored MimeTypeImpl as argument, so
            // that type's equals method decides the match.
            if (value.equals(item))
                return true;
        }
        return false;
    }

}
