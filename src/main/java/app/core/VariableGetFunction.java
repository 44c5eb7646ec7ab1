/*
 * Reads a variable from the current VariableScope by name, with an optional second argument as a
 * fallback. With no scope it returns null. Otherwise it returns the looked-up value, or the
 * fallback when that value is null.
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

public final class VariableGetFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new VariableGetFunctionFactory();

    public VariableGetFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        // Takes one or two arguments: the variable name, then an optional fallback.
        checkArgumentCount(1,2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        VariableScope scope = VariableScope.getCurrent();
        if (scope == null) return null;
        Object fallback = null;
        // When the second argument is present it is evaluated before the lookup, even if the
        // variable turns out to be set.
        if (evaluateArguments().size() == 2) fallback = evaluateArgument(1);
        Object ret = scope.get(evaluateArgument(0).toString(), false);
        // Example: if the lookup returns null and the fallback is 0, the result is 0; without a
        // second argument the result is null.
        return ret == null ? fallback : ret;
    }

}
