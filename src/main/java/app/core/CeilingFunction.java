/*
 * Rounds one numeric argument up to the nearest whole number and returns the result as a Double,
 * even for integer input. A null argument passes through as null, and any non-numeric value gives
 * Double.NaN rather than an error.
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

public final class CeilingFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new CeilingFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object argument;
        argument = evaluateArgument(0);
        if (argument == null) {
            return null;
        }
        if (argument instanceof Integer) {
            // Integer 5 widens to 5.0 and stays 5.0, so the result is a Double, not an Integer.
            return Math.ceil(((Integer) argument).intValue());
        }
        if (argument instanceof Long) {
            return Math.ceil(((Long) argument).longValue());
        }
        if (argument instanceof Short) {
            return Math.ceil(((Short) argument).shortValue());
        }
        if (argument instanceof Number) {
            // Fractions move toward positive infinity: 2.1 gives 3.0, -2.1 gives -2.0, and -0.5
            // gives -0.0.
            return Math.ceil(((Number) argument).doubleValue());
        } else {
            return Double.NaN;
        }
    }
    //endregion

    //region Constructors
    public CeilingFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(CeilingFunction.factory, args);
        checkArgumentCount(1, 1);
    }
    //endregion
}
