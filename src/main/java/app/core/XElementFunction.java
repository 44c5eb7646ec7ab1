/*
 * Resolves an element and a selector for this call through TimedWaiter.resolveSelection. It
 * returns what findOrCreateNode gives for that selector, with false as its second argument. One or
 * two arguments are accepted.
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
 * Retrieves the node matching the given selector input
 * Syntax: <code>xelement(&lt;selection path&gt;[, &lt;arg&gt;])</code>
 */
public final class XElementFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new XElementFunctionFactory();

	public XElementFunction(List args) throws InvalidNumberOfArguments {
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
		// A null resolution returns null without touching any element, so an unresolved selection
		// is not an error here.
		if (context == null) {
			return null;
		}
		env = context.element;
		selection = context.selector;

		return env.findOrCreateNode(selection, false);
	}

}
