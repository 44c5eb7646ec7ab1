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
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * select(list, condition) returns the first element of the list for which the condition holds, or
 * null when none does. The condition sees the element as the context value, as in filter.
 */
public final class SelectFunction extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new SelectFunctionFactory();

	public SelectFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(2, 2);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0 = evaluateArgument(0);
		// A non-collection, including null, is treated as a one-element list.
		Collection coll = (arg0 instanceof Collection) ? (Collection) arg0 : Collections.singletonList(arg0);
		Expression condition = getArgument(1);

		ContextFrame ctx = MemberFunction.pushContext();
		try {
			for (Object value : coll) {
				ctx.value = value;
				if (CastFunction.toBoolean(condition.evaluate())) {
					return value;
				}
			}
		} finally {
			MemberFunction.popContext();
		}
		return null;
	}
}
