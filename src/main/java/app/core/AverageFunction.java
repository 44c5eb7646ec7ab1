/*
 * Computes the arithmetic mean of every number among the arguments. A recursive walk flattens
 * nested collections into an Accumulator, which keeps a running sum and count. Non-numeric items
 * are skipped rather than counted, so they do not pull the mean down.
 */
package app.core;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class AverageFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new AverageFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        List arguments;
        arguments = evaluateArguments();
        // A null argument list yields null rather than an average.
        if (arguments == null) {
            return null;
        } else {
            Accumulator accumulator;
            accumulator = new Accumulator();
            accumulate(arguments, accumulator);
            // For arguments [2, [4, "x"], 6] the sum is 12 over a count of 3, giving 4.0. When no
            // number is found the count is 0, and 0.0 is returned instead of dividing zero by
            // zero.
            return (accumulator.count == 0) ? 0.0 : (accumulator.sum / accumulator.count);
        }
    }
    //endregion

    //region Private Methods
    // Adds every number found, descending into nested collections.
    private void accumulate(Collection values, Accumulator accumulator) {
        Iterator iterator;
        Object item;
        iterator = values.iterator();
        while (iterator.hasNext()) {
            item = iterator.next();
            // Nested collections are walked depth-first, so numbers count at any depth. Null and
            // non-numeric items fail both tests and are ignored.
            if (item instanceof Collection) {
                accumulate((Collection) item, accumulator);
            } else if (item instanceof Number) {
                accumulator.add(((Number) item).doubleValue());
            }
        }
    }
    //endregion

    //region Constructors
    public AverageFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(AverageFunction.factory, args);
        // Passes 1 and Integer.MAX_VALUE as the count bounds, so any number of arguments from one
        // upward is accepted.
        checkArgumentCount(1, Integer.MAX_VALUE);
    }
    //endregion
}
