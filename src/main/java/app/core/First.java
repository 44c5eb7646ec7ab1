/*
 * Returns the first element of its first argument when that argument is a collection, and the
 * argument itself otherwise. Further arguments are allowed, but only the first one is inspected.
 */
package app.core;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;

public final class First extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new FirstFactory();

	public First(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(1, Integer.MAX_VALUE);
	}

	@Override
	public final Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
		List argv;
		// Null is returned when Utils.isEmpty reports the evaluated arguments empty, or when the
		// first argument is an empty collection; for example, [7, 8] gives 7.
		if (Utils.isEmpty(argv = evaluateArguments())) {
			return null;
		} else {
			Object arg;
			if ((arg = argv.get(0)) instanceof Collection) {
				Collection coll;
				if (Utils.isEmpty(coll = (Collection) arg)) {
					return null;
				} else {
					return coll.iterator().next();
				}
			} else {
				return arg;
			}
		}
	}
}
