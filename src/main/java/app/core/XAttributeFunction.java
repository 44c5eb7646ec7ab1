/*
 * Selects a single attribute node. TimedWaiter.resolveSelection works out an element and a
 * selector from this function's arguments, and the element's selectNode applies the selector. The
 * match is returned only when it is an Attribute.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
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

public final class XAttributeFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new XAttributeFunctionFactory();

    public XAttributeFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        // Takes one or two arguments; the function itself is handed to resolveSelection, which
        // reads them.
        checkArgumentCount(1,2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        ElementSelection context = TimedWaiter.resolveSelection(this);
        // A null selection ends evaluation with null before any node is selected.
        if (context == null) return null;
        BaseAttribute ret = context.element.selectNode(context.selector);
        // No match, or a node of any other BaseAttribute subtype, gives null.
        if (ret == null || !(ret instanceof Attribute)) return null;
        return ((Attribute) ret);
    }

}
