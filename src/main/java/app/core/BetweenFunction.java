/*
 * Tests whether a value lies between two bounds, inclusive at both ends, comparing all three as
 * doubles. The result is always Boolean.TRUE or Boolean.FALSE, never null. All three arguments are
 * evaluated before any type check, and a non-Number in any position gives FALSE.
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

public final class BetweenFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new BetweenFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object value;
        Object firstBound;
        Object secondBound;
        value = evaluateArgument(0);
        firstBound = evaluateArgument(1);
        secondBound = evaluateArgument(2);
        // instanceof is false for null, so a missing or null argument also returns FALSE here.
        if (!(value instanceof Number)) {
            return Boolean.FALSE;
        }
        if (!(firstBound instanceof Number)) {
            return Boolean.FALSE;
        }
        if (!(secondBound instanceof Number)) {
            return Boolean.FALSE;
        } else {
            Number number;
            Number firstNumber;
            Number secondNumber;
            number = (Number) value;
            firstNumber = (Number) firstBound;
            secondNumber = (Number) secondBound;
            // The bounds may be given in either order.
            if ((number.doubleValue() >= firstNumber.doubleValue()) && (number.doubleValue() <= secondNumber.doubleValue())) {
                // Handles bounds in ascending order; for example, between(5, 1, 10) passes here
                // because 5 >= 1 and 5 <= 10. Equal bounds, such as between(3, 3, 3), also match
                // here.
                return Boolean.TRUE;
            } else if ((number.doubleValue() >= secondNumber.doubleValue()) && (number.doubleValue() <= firstNumber.doubleValue())) {
                // Handles bounds in descending order; for example, between(5, 10, 1) fails the
                // first test but passes this one.
                return Boolean.TRUE;
            } else {
                // A NaN value or bound fails every comparison, so it ends here as FALSE.
                return Boolean.FALSE;
            }
        }
    }
    //endregion

    //region Constructors
    public BetweenFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(BetweenFunction.factory, args);
        checkArgumentCount(3, 3);
    }
    //endregion
}
