/*
 * Two-argument strict comparison that yields Boolean.TRUE when the first value is greater than the
 * second. evaluate computes both arguments and handles nulls first. It then tries
 * Utils.compareNumbers, ReadBuffer.compareObjects and ReadBuffer.compareFallback in order. Each
 * comparator returns Integer.MIN_VALUE when it cannot order the pair, and that value sends
 * evaluate on to the next one.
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

public final class GreaterThanFunction
extends BinaryFunction {
    public static final FunctionDeclaration FACTORY = new GreaterThanFunctionFactory();

    public GreaterThanFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        checkArgumentCount(2, 2);
    }

    public GreaterThanFunction(Expression arg0, Expression arg1) {
        super(FACTORY, ReadBuffer.listOf(new Expression[]{arg0, arg1}));
    }

    @Override
    protected Expression combine(NamedFunction arg0, NamedFunction arg1) {
        return null;
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        int compare;
        Object a = evaluateArgument(0);
        Object b = evaluateArgument(1);
        // Any null operand makes the result TRUE unless both are null: gt(null, 3) and gt(3, null)
        // are both TRUE, while gt(null, null) is FALSE.
        if (a == null) {
            if (b == null) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        if (b == null) {
            return Boolean.TRUE;
        }
        compare = Utils.compareNumbers(a, b);
        if (compare == Integer.MIN_VALUE) {
            compare = ReadBuffer.compareObjects(a, b);
            if (compare == Integer.MIN_VALUE) {
                compare = ReadBuffer.compareFallback(a, b);
                if (compare == Integer.MIN_VALUE) {
                    // A pair that no comparator can order gives FALSE, not an exception.
                    return Boolean.FALSE;
                }
            }
        }
        // Only a strictly positive result passes, so equal values (compare 0) give FALSE; for
        // non-null operands this is the one outcome that differs from gte.
        if (compare > 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
