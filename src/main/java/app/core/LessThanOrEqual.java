/*
 * Two-argument less-than-or-equal test that returns a Boolean. Two nulls count as equal and give
 * true, while exactly one null gives false. Otherwise the operands go through
 * Utils.compareNumbers, then ReadBuffer.compareObjects, then ReadBuffer.compareFallback, and each
 * of these returns Integer.MIN_VALUE to hand the pair on to the next.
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

public final class LessThanOrEqual extends BinaryFunction {
	public static final FunctionDeclaration FACTORY = new LessThanOrEqualFactory();

	public LessThanOrEqual(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(2, 2);
	}

	/**
	 * Builds the node directly from two expressions, without the argument-count check that the
	 * list constructor performs.
	 */
	public LessThanOrEqual(Expression arg0, Expression arg1) {
		super(FACTORY, ReadBuffer.listOf(new Expression[] { arg0, arg1 }));
	}

	@Override
	protected final Expression combine(NamedFunction lhs, NamedFunction rhs) {
		return null;
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0 = evaluateArgument(0);
		Object arg1 = evaluateArgument(1);

		int r;
		if (arg0 == null) {
			if (arg1 == null) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		} else if (arg1 == null) {
			return Boolean.FALSE;
		} else if ((r = Utils.compareNumbers(arg0, arg1)) == Integer.MIN_VALUE && (r = ReadBuffer.compareObjects(arg0, arg1)) == Integer.MIN_VALUE && (r = ReadBuffer.compareFallback(arg0, arg1)) == Integer.MIN_VALUE) {
			// none of the comparisons could handle the operand types
			return Boolean.FALSE;
		}

		// A non-positive comparison result means arg0 orders at or before arg1; for example,
		// comparing 3 with 5 gives a negative r and therefore true.
		if (r <= 0) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
