/*
 * Combines conditions with a logical AND. matches asks each Condition in the list, in list order,
 * about the same cursor, and stops at the first one that fails.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AndMatcher extends Condition {

    // Instance.
    private List matchers;

    // Constructors.
    public AndMatcher(String name, List list) {
        // The name argument is not used; the superclass always receives null.
        super(null);
        // The list is kept as given, not copied, so later changes to it affect matching; every
        // element is cast to Condition when evaluated.
        matchers = list;
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) throws
            HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax,
            XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException,
            ParserConfigurationException, SAXException {
        for (int i = 0; i < matchers.size(); ++i) {
            Condition matcher = (Condition)matchers.get(i);
            if (!matcher.matches(cx, cursor))
                return false;
        }
        // Reached only when no condition failed, so an empty list matches every cursor.
        return true;
    }

}
