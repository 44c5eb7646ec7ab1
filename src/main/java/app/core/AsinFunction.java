/*
 * Implements a one-argument asin expression function. The argument is evaluated first. A null
 * value passes through as null, any Number is passed to Math.asin, and any other value gives NaN.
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

public final class AsinFunction extends NamedFunction {
    /**
     * A single shared declaration is passed to the superclass for every instance.
     */
    public static final FunctionDeclaration factory = new AsinFactory();

    public AsinFunction(List list) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, list);
        // Minimum and maximum are both 1, so the call must have exactly one argument.
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        Object evaluateArgument;

        if ( (evaluateArgument = evaluateArgument(0)) == null) {
            return null;
        }
        // Integer, Long and Short widen to double for Math.asin, matching the Number branch.
        // asin(0) is 0.0, asin(1) is about 1.5708, and inputs beyond -1..1 give NaN.
        if (evaluateArgument instanceof Integer) {
            return Math.asin(((Integer) evaluateArgument).intValue());
        }
        if (evaluateArgument instanceof Long) {
            return Math.asin(((Long) evaluateArgument).longValue());
        }
        if (evaluateArgument instanceof Short) {
            return Math.asin(((Short) evaluateArgument).shortValue());
        }
        if (evaluateArgument instanceof Number) {
            return Math.asin(((Number) evaluateArgument).doubleValue());
        }
        // Non-numeric values such as strings are not converted, so they produce NaN rather than an
        // error.
        return Double.NaN;
    }
}
