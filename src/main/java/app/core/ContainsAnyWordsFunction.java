/*
 * Implements contains-any-words in the same way as contains-all-words but calls
 * GlobMatcher.matchAny. The first argument's text is the haystack, and the second argument's text
 * is split by splitToList into the needles. A null for either argument gives false.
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

public final class ContainsAnyWordsFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new ContainsAnyWordsFactory();
		
	public ContainsAnyWordsFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		var haystack = evaluateArgument (0);
		// A null haystack gives false without evaluating the second argument.
		if (haystack == null)	return Boolean.FALSE;
		var needles = evaluateArgument (1);
		if (needles == null)	return Boolean.FALSE;
		// Both arguments are converted with toString before matching, so non-text values are
		// matched by their printed form.
		return GlobMatcher.matchAny (haystack.toString(), GlobMatcher.splitToList (needles.toString()));
	}

	/**
	 * Renders the call as text. The zero-argument case is handled here and every other count uses
	 * the inherited NamedFunction form.
	 */
	@Override
	public String toString() {
		if (getArgumentCount() == 0)
			return getName() + "(" + ((Object) null).toString() + "," + ((Object) null).toString() + ")";
		else	return super.toString();
	}

}
