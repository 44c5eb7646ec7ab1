/*
 * Expression function that returns the base-10 logarithm of one numeric argument as a Double. A
 * null argument yields null and a non-numeric one yields NaN; Integer, Long and Short are unboxed
 * before Math.log10 widens them to double.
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

public final class Log10 extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new Log10Factory();

	public Log10(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0;
		if ((arg0 = evaluateArgument(0)) == null) {
			return null;
		}
		// For example, Integer 1000 gives 3.0; as Math.log10 defines, zero gives negative infinity
		// and negative input gives NaN.
		if (arg0 instanceof Integer) {
			return Math.log10(((Integer) arg0).intValue());
		}
		if (arg0 instanceof Long) {
			return Math.log10(((Long) arg0).longValue());
		}
		if (arg0 instanceof Short) {
			return Math.log10(((Short) arg0).shortValue());
		}
		// Remaining Number types such as Double use doubleValue; for example, 0.01 gives -2.0.
		return arg0 instanceof Number ? Math.log10(((Number) arg0).doubleValue()) : Double.NaN;
	}
}
