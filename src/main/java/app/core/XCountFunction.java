/*
 * Counts the nodes a selector matches under an element. Both come from
 * TimedWaiter.resolveSelection, which reads this function's one or two arguments, and the
 * element's countNodes does the counting.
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

public final class XCountFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new XCountFunctionFactory();

    public XCountFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        ElementSelection context = TimedWaiter.resolveSelection(this);
        // Without a selection the result is null rather than zero, so callers must tell these two
        // cases apart.
        if (context == null) return null;
        // Returns the result of countNodes directly, with no conversion.
        return context.element.countNodes(context.selector);
    }

}
