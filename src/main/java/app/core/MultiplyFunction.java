/*
 * Multiplies two numeric arguments, choosing the result type from the operand types. Integer and
 * Long pairs stay integral, a BigDecimal operand paired with a listed type gives a BigDecimal, and
 * other numeric mixes fall back to double. A null operand gives the Integer 0, and a non-numeric
 * one raises AssertionError. It can be built from a parsed argument list or from two expressions.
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

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class MultiplyFunction extends NamedFunction {
    public MultiplyFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the two-item argument list directly and skips the argument-count check done by the
     * list constructor.
     */
    public MultiplyFunction(Expression expr1, Expression expr2) {
        super(factory, ReadBuffer.listOf(expr1,expr2));
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        final Object arg1 = evaluateArgument(0);
        final Object arg2 = evaluateArgument(1);
        // Null checks come before type checks, so null times a string still yields 0 rather than
        // an error.
        if (arg1 == null)
            return 0;
        if (arg2 == null)
            return 0;

        if (arg1 instanceof Number) {
            final Number narg1 = (Number) arg1;
            if (arg2 instanceof Number) {
                final Number narg2 = (Number) arg2;
                if (narg1 instanceof Long) {
                    // Long results use long arithmetic and wrap silently on overflow, so
                    // Long.MAX_VALUE times 2 gives -2.
                    if (narg2 instanceof Long)
                        return narg1.longValue() * narg2.longValue();
                    if (narg2 instanceof Integer)
                        return narg1.longValue() * narg2.intValue();
                }
                if (narg1 instanceof Integer) {
                    // Integer times Integer is int arithmetic, so 100000 times 100000 wraps to
                    // 1410065408 instead of widening to long.
                    if (narg2 instanceof Integer)
                        return narg1.intValue() * narg2.intValue();
                    if (narg2 instanceof Long)
                        return narg1.longValue() * narg2.longValue();
                }
                if (narg1 instanceof BigDecimal) {
                    if (narg2 instanceof BigDecimal)
                        return ((BigDecimal) arg1).multiply((BigDecimal) narg2);
                    // BigDecimal.valueOf(double) goes through the double's shortest decimal
                    // string, so 0.1 multiplies as exactly 0.1.
                    if (narg2 instanceof Double)
                        return ((BigDecimal) arg1).multiply(BigDecimal.valueOf(((Double) narg2).doubleValue()));
                    // A Float is widened to double first, so 0.1f enters the product as
                    // 0.10000000149011612.
                    if (narg2 instanceof Float)
                        return ((BigDecimal) arg1).multiply(BigDecimal.valueOf(((Float) narg2).floatValue()));
                    if (narg2 instanceof Long)
                        return ((BigDecimal) arg1).multiply(BigDecimal.valueOf(((Long) narg2).longValue()));
                    if (narg2 instanceof Integer)
                        return ((BigDecimal) arg1).multiply(BigDecimal.valueOf(((Integer) narg2).intValue()));
                } else if (narg2 instanceof BigDecimal) {
                    if (narg1 instanceof Double)
                        return ((BigDecimal) narg2).multiply(BigDecimal.valueOf(((Double) narg1).doubleValue()));
                    if (narg1 instanceof Float)
                        return ((BigDecimal) narg2).multiply(BigDecimal.valueOf(((Float) narg1).floatValue()));
                    if (narg1 instanceof Long)
                        return ((BigDecimal) narg2).multiply(BigDecimal.valueOf(((Long) narg1).longValue()));
                    if (narg1 instanceof Integer)
                        return ((BigDecimal) narg2).multiply(BigDecimal.valueOf(((Integer) narg1).intValue()));
                }

                // Reached for pairs with no branch above, such as Double with Long, Short with
                // Integer, or BigDecimal with Short.
                return narg1.doubleValue() * narg2.doubleValue();
            } else throw new AssertionError("Multiply: not a number: " + arg2);
        } else throw new AssertionError("Multiply: not a number: " + arg1);
    }

    public static final FunctionDeclaration factory=new MultiplyFunctionFactory();
}//MultiplyFunction
