/*
 * Implements a one-argument expression function that returns the string form of its argument after
 * passing it through UrlCodec.encodeParam. FACTORY links the class to EscapeUriFactory, which
 * builds instances and supplies the function's name.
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

public final class EscapeUri extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new EscapeUriFactory();

	public EscapeUri(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		// The constructor rejects any argument count other than exactly one, so a bad call fails
		// when the expression is built rather than when it is evaluated.
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0;
		// A null argument short-circuits to null, so encodeParam never receives null.
		if ((arg0 = evaluateArgument(0)) == null) {
			return null;
		} else {
			// Any non-null value, numbers and collections included, is turned into text with
			// toString before encoding.
			return UrlCodec.encodeParam(arg0.toString());
		}
	}
}
