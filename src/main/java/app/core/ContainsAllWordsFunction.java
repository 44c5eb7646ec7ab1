/*
 * Implements contains-all-words by turning both arguments into text and handing them to
 * GlobMatcher. The second argument's text is split into a list with splitToList, and matchAll
 * decides the result against the first argument's text.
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

public final class ContainsAllWordsFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new ContainsAllWordsFactory();
		
	public ContainsAllWordsFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		var haystack = evaluateArgument (0);
		// A null first argument ends with false before the second argument is evaluated at all.
		if (haystack == null)	return Boolean.FALSE;
		var needles = evaluateArgument (1);
		if (needles == null)	return Boolean.FALSE;
		// Both arguments go through toString, so numbers and collections are matched by their text
		// form.
		return GlobMatcher.matchAll (haystack.toString(), GlobMatcher.splitToList (needles.toString()));
	}

}
