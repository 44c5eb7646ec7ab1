/*
 * Assigns a value to a named variable in the current VariableScope and returns that value, so the
 * call can sit inside a larger expression. It needs exactly two arguments: the name, converted
 * with toString, and the value.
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

public final class VariableSetFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new VariableSetFunctionFactory();

    public VariableSetFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(2,2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        VariableScope scope = VariableScope.getCurrent();
        // With no current scope nothing is stored, neither argument is evaluated, and the result
        // is null.
        if (scope == null) return null;
        String name = evaluateArgument(0).toString();
        // The name is evaluated before the value, so any side effects in the arguments run in that
        // order.
        Object value = evaluateArgument(1);
        scope.set(name, value);
        // Returns the evaluated value itself rather than reading it back from the scope.
        return value;
    }

}
