/*
 * Lowercases the string form of a single argument. A null argument yields null, a collection
 * yields a list with each element lowercased, and any other value yields one lowercased string.
 */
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Lowercase extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new LowercaseFactory();

	public Lowercase(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0;
		if ((arg0 = evaluateArgument(0)) == null) {
			return null;
		}
		// A collection yields a new list of strings in iteration order. Each element goes through
		// toString; a null element maps to null.
		if (arg0 instanceof Collection) {
			List r = new ArrayList(((Collection) arg0).size());
			Iterator it = ((Collection) arg0).iterator();

			while (it.hasNext()) {
				// Elements are not examined further, so a nested collection is lowercased as the
				// single string that its toString returns.
				Object o = it.next();
				// toLowerCase without a Locale uses the JVM default locale, so the result for some
				// letters depends on where the code runs.
				r.add(o == null ? null : o.toString().toLowerCase());
			}

			return r;
		}
		// Non-collection values, numbers included, are converted with toString first; for example,
		// "AbC" becomes "abc".
		return arg0.toString().toLowerCase();
	}
}
