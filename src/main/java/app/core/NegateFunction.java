/*
 * Negates one numeric argument, keeping its boxed type for BigDecimal, Double, Float, Long and
 * Integer. Other Number types come back as a negated double. Anything that is not a Number, null
 * included, raises AssertionError.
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

public final class NegateFunction extends NamedFunction {
    public NegateFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(1, 1);
    }

    /**
     * Wraps a single expression without the argument-count check of the list constructor.
     */
    public NegateFunction(Expression arg) {
        super(factory, ReadBuffer.singletonList(arg));
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        final Object arg;
        if (!((arg = evaluateArgument(0)) instanceof Number))
            throw new AssertionError("Negate: not a number: " + arg);
        if (arg instanceof BigDecimal)
            return ((BigDecimal) arg).negate();
        if (arg instanceof Double)
            return -(Double) arg;
        if (arg instanceof Float)
            return -(Float) arg;
        // Unboxed negation wraps at the minimum, so Long.MIN_VALUE and Integer.MIN_VALUE negate to
        // themselves.
        if (arg instanceof Long)
            return -(Long) arg;
        if (arg instanceof Integer)
            return -(Integer) arg;
        // Covers Short, Byte, BigInteger and similar types. A large BigInteger loses precision
        // when converted to double.
        return -((Number) arg).doubleValue();
    }

    private static FunctionDeclaration factory = new NegateFunctionFactory();
}//NegateFunction
