/*
 * Converts its single argument to text with toString and passes null through unchanged. The
 * argument count is fixed at one when the expression is built, so evaluate always reads index 0.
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
 * Converts the argument to a string
 * Syntax: <code>string(&lt;arg&gt;)</code>
 */
public final class StringFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new StringFunctionFactory();

	public StringFunction(List args) throws InvalidNumberOfArguments {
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

		// Any value, a collection included, becomes one string here; it is not converted element
		// by element as in the substring functions.
		return arg0.toString();
	}

}
