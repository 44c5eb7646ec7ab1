/*
 * Tests whether the text of the first argument begins with the text of the second, and returns a
 * Boolean. Both arguments are evaluated before either is checked, and a null on either side gives
 * false instead of an error.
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
 * Determines whether a given string starts with a given prefix
 * Syntax: <code>starts-with(&lt;string&gt;, &lt;prefix&gt;)</code>
 */
public final class StartsWithFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new StartsWithFunctionFactory();

	public StartsWithFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		// Exactly two arguments are required, and the count is checked when the expression is
		// built.
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object arg0, arg1;

		arg0 = evaluateArgument(0);
		arg1 = evaluateArgument(1);

		// Both values are compared by their toString form, so the number 123 starts with "12". An
		// empty prefix always matches and gives true.
		return (arg0 != null && arg1 != null) && arg0.toString().startsWith(arg1.toString());
	}

}
