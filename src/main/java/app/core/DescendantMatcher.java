/*
 * Rule that applies an inner condition along a chain that starts at the current node, and only
 * when that node is marked. A ListEntryCursor built from the node is advanced one step at a time,
 * and the inner condition is tried at each position until one matches or the chain ends.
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DescendantMatcher extends ExportRule {

    // Instance.
    private Condition inner;

    // Constructors.
    public DescendantMatcher(String name, Condition matcher) {
        // The name argument is not used; the superclass receives null.
        super(null);
        inner = matcher;
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) throws
            HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax,
            XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException,
            ParserConfigurationException, SAXException {
        EvalContext2 node = cursor.peek(0);
        // An unmarked node returns false without evaluating the inner condition.
        if (node.marked) {
            ListEntryCursor chain = new ListEntryCursor(node);
            while (chain.hasNext()) {
                // The inner condition sees the chain cursor, not the original cursor, so its
                // peek(0) reads the current chain position.
                if (inner.matches(cx, chain))
                    return true;
                chain.next();
            }
        }
        return false;
    }

}
