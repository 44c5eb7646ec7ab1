/*
 * Tests whether a name is defined in the current VariableScope. The single argument is evaluated,
 * turned into a string key, and checked against the scope's variables.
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

public final class VariableExistsFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new VariableExistsFunctionFactory();

    public VariableExistsFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        VariableScope scope = VariableScope.getCurrent();
        // Without a current scope the answer is false, and the argument is never evaluated.
        if (scope == null) return Boolean.FALSE;
        // The argument is converted with toString, so a number 5 is looked up as the key "5".
        String key = evaluateArgument(0).toString();
        // The boolean from containsKey is autoboxed, which matches the Boolean returned when there
        // is no scope.
        return scope.variables.containsKey(key);
    }

}
