/*
 * Negates the equality test that EqualsFunction.valuesEqual applies to the two evaluated
 * arguments, so the result is always a Boolean. It can be built from a parsed argument list or
 * directly from two expressions.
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

public final class NotEqualsFunction extends BinaryFunction {
    public NotEqualsFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(2, 2);
    }

    /**
     * Bypasses the argument-count check of the list constructor; the two expressions become the
     * argument list in order.
     */
    public NotEqualsFunction(Expression expr1, Expression expr2) {
         super(factory, ReadBuffer.listOf(expr1,expr2));
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        // Both arguments are evaluated in order before comparing, even when the first is null.
        return !EqualsFunction.valuesEqual(evaluateArgument(0),evaluateArgument(1));
    }

    @Override
  protected final Expression combine(final NamedFunction fun1, final NamedFunction fun2) {
        return null;
    }//combine

    public static final FunctionDeclaration factory = new NotEqualsFunctionFactory();
}//NotEqualsFunction
