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

/**
 * Function "trim" drops leading and trailing whitespace from its single argument. A collection
 * argument is trimmed element by element.
 */
public final class TrimFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new TrimFunctionFactory();

    public TrimFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object arg = evaluateArgument(0);
        if (arg == null) {
            return null;
        } else if (arg instanceof Collection) {
            Collection<?> input = (Collection<?>) arg;
            List<String> out = new ArrayList<>(input.size());
            for (Object s : input) out.add(s == null ? null : s.toString().trim());
            return out;
        }
        return arg.toString().trim();
    }

}
