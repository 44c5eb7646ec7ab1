/*
 * Computes the arc tangent, in radians, of one numeric argument for the expression evaluator, and
 * returns it as a Double. The static factory is created when the class loads, and every instance
 * hands it to the superclass, which ties each node to its declaration.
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

public final class AtanFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new AtanFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object argument;
        // A null argument passes through as null. Any non-numeric value yields Double.NaN rather
        // than an error; for example, a String gives NaN while Integer 1 gives about 0.7854.
        argument = evaluateArgument(0);
        if (argument == null) {
            return null;
        }
        if (argument instanceof Integer) {
            // The Integer, Long and Short branches widen to double before Math.atan, so their
            // results match what the general Number branch gives.
            return Math.atan(((Integer) argument).intValue());
        }
        if (argument instanceof Long) {
            return Math.atan(((Long) argument).longValue());
        }
        if (argument instanceof Short) {
            return Math.atan(((Short) argument).shortValue());
        }
        if (argument instanceof Number) {
            return Math.atan(((Number) argument).doubleValue());
        }
        return Double.NaN;
    }
    //endregion

    //region Constructors
    public AtanFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(AtanFunction.factory, args);
        // The arguments reach the superclass first; the count check then runs with 1 as both
        // bounds.
        checkArgumentCount(1, 1);
    }
    //endregion
}
