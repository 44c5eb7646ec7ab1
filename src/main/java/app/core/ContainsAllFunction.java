/*
 * Implements contains-all, which is true when every element of the second argument also occurs in
 * the first. Each argument is evaluated and passed through swapContext, so single values and
 * filters can be compared like collections. The other contains functions share swapContext.
 * Containment uses the first collection's contains, so it relies on element equality.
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

public final class ContainsAllFunction extends NamedFunction {

	/**
	 * Shared declaration that gives this function its name and creates new instances of it.
	 */
	public static final FunctionDeclaration factory = new ContainsAllFactory();
	
	public ContainsAllFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		// Both sides become collections here, so a plain value such as "a" is compared as the
		// one-element list ["a"].
		var left = swapContext (evaluateArgument (0));
		var right = swapContext (evaluateArgument (1));
		// A side that Utils.isEmpty reports as empty gives false, so an empty second argument
		// never makes the result vacuously true.
		if (Utils.isEmpty (left) || Utils.isEmpty (right))
			return Boolean.FALSE;
		Collection list;
		Collection stuff;
		if (Utils.isEmpty (left) || Utils.isEmpty (right))	return false;
		list = (Collection) left;
		stuff = (Collection) right;
		// Stops at the first element that is not found. With left [a, b, c], right [a, c] gives
		// true, and right [a, d] gives false when it reaches d.
		for (Object o : stuff)
			if (!list.contains (o))
				return false;
		return true;
	}

	// Collections are returned as they are, filters as their values, anything else as a single element.
	public static final Collection swapContext (Object v) {
		Collection c;
		// A null value stays null rather than becoming an empty collection, so callers must test
		// the result before using it.
		if (v == null)	return null;
		else if (v instanceof Collection)	c = (Collection) v;
		else if (v instanceof CollectionFilter2)	return ((CollectionFilter2) v).values();
		else	c = ReadBuffer.singletonList (v);
		return c;
	}

}
