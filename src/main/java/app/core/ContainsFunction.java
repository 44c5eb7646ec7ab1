/*
 * Implements contains, testing whether the first argument holds the second. How it tests depends
 * on the first argument's runtime type: a collection uses element equality, a String uses
 * substring search, a CollectionFilter2 checks acceptance of a key, and any other type falls back
 * to searching its text.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ContainsFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new ContainsFactory();

	public ContainsFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		var haystack = evaluateArgument (0);
		var needle = evaluateArgument (1);
		// Either argument null gives false, so later branches can use both without null checks.
		if (haystack == null || needle == null)	return Boolean.FALSE;
		// The needle is not converted here, so under standard equals a collection holding the
		// String "1" does not contain the Integer 1.
		if (haystack instanceof Collection)	return ((Collection) haystack).contains (needle);
		else if (haystack instanceof String)		return ((String) haystack).contains (needle.toString());
		else if (haystack instanceof CollectionFilter2) {
			var cf = (CollectionFilter2) haystack;
			// The filter is asked whether it accepts the needle's text wrapped as a StringKey.
			return cf.accepts (new StringKey (needle == null ? null : needle.toString()));
		} else	return haystack.toString().contains (needle.toString());
	}
}
