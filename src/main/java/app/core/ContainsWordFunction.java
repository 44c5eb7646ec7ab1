/*
 * Implements contains-word by converting both arguments to text and returning
 * GlobMatcher.matchGlob of the first argument's text against the second argument's text.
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

public final class ContainsWordFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new ContainsWordFactory();
		
	public ContainsWordFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		var haystack = evaluateArgument (0);
		// A null haystack gives false and skips evaluating the second argument.
		if (haystack == null)	return Boolean.FALSE;
		var needle = evaluateArgument (1);
		if (needle == null)	return Boolean.FALSE;
		// Unlike the words variants, the needle is passed whole and is not split into a list.
		return GlobMatcher.matchGlob (haystack.toString(), needle.toString());
	}

}
