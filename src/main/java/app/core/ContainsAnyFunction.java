/*
 * Implements contains-any, which is true when at least one element of the second argument occurs
 * in the first. Both arguments are normalised through ContainsAllFunction.swapContext, so a single
 * value counts as a one-element collection and a filter counts as its values.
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

public final class ContainsAnyFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new ContainsAnyFactory();

	public ContainsAnyFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		// Reuses the same normalisation as contains-all, so both functions treat single values and
		// filters alike.
		var left = ContainsAllFunction.swapContext (evaluateArgument (0));
		var right = ContainsAllFunction.swapContext (evaluateArgument (1));
		// When either side is empty by Utils.isEmpty, the result is false because nothing can be
		// shared.
		if (Utils.isEmpty (left) || Utils.isEmpty (right))	return Boolean.FALSE;
		{
			Collection list;
			Collection stuff;
			if (Utils.isEmpty (left) || Utils.isEmpty (right) )	return false;
			list = (Collection) left;
			stuff = (Collection) right;
			// Returns on the first match. With left [a, b], right [x, b] gives true when it
			// reaches b, and right [x, y] runs through to false.
			for (var it = stuff.iterator(); it.hasNext();)
				if (list.contains (it.next()))	return true;
			return false;
		}
	}
}
