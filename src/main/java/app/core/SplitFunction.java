/*
 * Splits the text of the first argument around matches of the second, which String.split reads as
 * a regular expression, and passes the parts to ReadBuffer.listOf. A null argument gives null, and
 * so does a split that leaves no parts. The constructor checks the argument count, so evaluate can
 * read both indices.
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
 * Splits a given String on a given delimiter and returns
 * the parts as a list.
 * Syntax: <code>split(&lt;String to split&gt;, &lt;delimiter&gt;)</code>
 */
public final class SplitFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new SplitFunctionFactory();

	public SplitFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		// Any call without exactly two arguments is rejected when the expression is built, not
		// when it runs.
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object v, d;
		final String[] parts;

		if ((v = evaluateArgument(0)) == null)
			return null;
		if ((d = evaluateArgument(1)) == null)
			return null;

		// The delimiter is a regular expression. "a.b" split on "." matches every character, and
		// split drops the trailing empty strings, so parts is empty and null is returned. "a,b,"
		// split on "," gives a and b.
		if ((parts = v.toString().split(d.toString())) == null || parts.length == 0) {
			return null;
		}

		return ReadBuffer.listOf((Object[]) parts);
	}

}
