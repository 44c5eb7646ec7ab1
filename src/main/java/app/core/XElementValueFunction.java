/*
 * Resolves an element and a selector through TimedWaiter.resolveSelection, as XElementFunction
 * does. It returns what selectNodeList yields for that selector instead of one node. A null
 * resolution gives null, and one or two arguments are accepted.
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
 * Retrieves the nodes matching the given selector input
 */
public final class XElementValueFunction extends NamedFunction {

	/**
	 * Every instance hands this one declaration to the base class; it is built from
	 * XElementsFunctionFactory.
	 */
	public static final FunctionDeclaration factory = new XElementsFunctionFactory();

	public XElementValueFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		checkArgumentCount(1, 2);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final XmlElement env;
		final String selection;
		final ElementSelection context;

		context = TimedWaiter.resolveSelection(this);
		if (context == null) {
			return null;
		}
		env = context.element;
		selection = context.selector;

		// It has the same inputs as XElementFunction, but the result comes from selectNodeList
		// rather than findOrCreateNode.
		return env.selectNodeList(selection);
	}

}
