/*
 * Upper-cases its single argument. A null argument gives null, and a Collection gives a new list
 * holding each element's string form in upper case. Any other value gives its toString in upper
 * case.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class UppercaseFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new UppercaseFunctionFactory();

    public UppercaseFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object arg = evaluateArgument(0);
        if (arg == null) {
            return null;
        } else if (arg instanceof Collection) {
            Collection<?> input = (Collection<?>) arg;
            List<String> out = new ArrayList<>(input.size());
            // Null elements stay null instead of being converted, so the output keeps the input's
            // size and iteration order; for example, [a, null] becomes [A, null].
            for (Object s : input) out.add(s == null ? null : s.toString().toUpperCase());
            return out;
        }
        // String.toUpperCase uses the default locale, so the result can depend on where the code
        // runs.
        return arg.toString().toUpperCase();
    }

}
