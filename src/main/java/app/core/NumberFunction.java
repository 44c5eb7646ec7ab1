/*
 * Converts its one argument to a number. A null argument becomes the Integer 0, and any Number
 * passes through unchanged. Everything else is parsed from its string form as a double.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class NumberFunction
extends NamedFunction {
    public static final FunctionDeclaration FACTORY = new NumberFunctionFactory();

    public NumberFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        this.checkArgumentCount(1, 1);
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object ret = this.evaluateArgument(0);
        if (ret == null) {
            // Autoboxing gives an Integer here, while parsed text gives a Double, so callers can
            // receive either type.
            return 0;
        }
        if (ret instanceof Number) {
            return ret;
        }
        // Text such as "2.5" gives 2.5, while text that is not a number makes Double.parseDouble
        // throw NumberFormatException.
        return Double.parseDouble(ret.toString());
    }
}
