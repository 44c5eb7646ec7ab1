/*
 * Implements logical negation as a named expression function. evaluate computes its single
 * argument, converts it to a boolean through CastFunction.toBoolean, and returns the opposite
 * Boolean. FACTORY ties each instance to its declaration, which builds instances from parsed
 * argument lists.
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

public final class NotFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new NotFunctionFactory();

    public NotFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        // Exactly one argument is required; any other count throws InvalidNumberOfArguments.
        checkArgumentCount(1,1);
    }

    public NotFunction(Expression singleArgument) {
        // Wraps one expression that is already built, so it always has a one-element argument
        // list.
        super(FACTORY, ReadBuffer.singletonList(singleArgument));
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object arg = evaluateArgument(0);
        // Example: an argument that converts to true yields Boolean.FALSE.
        return CastFunction.toBoolean(arg) ? Boolean.FALSE : Boolean.TRUE;
    }

}
