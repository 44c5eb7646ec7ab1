/*
 * Reports the Java simple class name of a variable's value in the current VariableScope. Its one
 * argument names the variable. The result is null when there is no scope or when the lookup
 * returns null.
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

public final class VariableTypeFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new VariableTypeFunctionFactory();

    public VariableTypeFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        VariableScope scope = VariableScope.getCurrent();
        // Without a scope, the name argument is never evaluated.
        if (scope == null) return null;
        String key = evaluateArgument(0).toString();
        // The lookup passes false here, as variable.get does.
        Object ret = scope.get(key, false);
        // Example: a String value gives "String" and an Integer gives "Integer". A list gives its
        // concrete class, such as "ArrayList", and never the name of an interface.
        return ret == null ? null : ret.getClass().getSimpleName();
    }

}
