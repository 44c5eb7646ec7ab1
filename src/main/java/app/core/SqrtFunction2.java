/*
 * Takes the square root of one argument as a double. A null argument gives null, and anything that
 * is not a Number gives NaN. The argument count is fixed at one when the expression is built, so
 * evaluate always reads index 0.
 */
package app.core;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Computes the square root of a given numeric value
 * Syntax: <code>sqrt(x)</code>
 */
public final class SqrtFunction2 extends NamedFunction {

	public static final FunctionDeclaration factory = new SqrtFunctionFactory();

	public SqrtFunction2(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		checkArgumentCount(1, 1);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object arg0;

		if ((arg0 = evaluateArgument(0)) == null)
			return null;

		// Any Number is widened to double first, so Integer 9 gives 3.0. A negative value gives
		// NaN from Math.sqrt. A numeric string such as "9" also gives NaN, because it is not a
		// Number.
		if (arg0 instanceof Number) {
			final double v = ((Number) arg0).doubleValue();
			return Math.sqrt(v);
		}
		return Double.NaN;
	}

}
