/*
 * Returns the text after the first occurrence of a delimiter, either for one value or for each
 * element of a collection. The delimiter is the toString of the second argument. A null first
 * argument returns null before the delimiter is evaluated.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extracts a substring from a given String by returning
 * the part after the given delimiter
 * Syntax: <code>substring-after(&lt;String&gt;, &lt;delimiter&gt;)</code>
 */
public final class SubstringAfterFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new SubstringAfterFunctionFactory();

	public SubstringAfterFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object v;
		final String d;
		int i;

		if ((v = evaluateArgument(0)) == null)
			return null;
		d = evaluateArgument(1).toString();

		// For a collection, the returned ArrayList keeps its size and iteration order. Null
		// elements and elements without the delimiter are added unchanged, as the original objects
		// rather than strings.
		if (v instanceof Collection<?>) {
			final Collection<Object> col = (Collection<Object>) v;
			final List<Object> rs;

			rs = new ArrayList<Object>(col.size());
			for (Object o : col) {
				if (o == null || (i = o.toString().indexOf(d)) == -1) {
					rs.add(o);
				} else {
					// The result starts past the delimiter itself: "a=b=c" after "=" gives "b=c".
					// An empty delimiter matches at 0 and gives the whole string.
					rs.add((o.toString().substring(i + d.length())));
				}
			}
			return rs;
		} else {
			// With no match, the original value is returned as it is, not converted to a string.
			if ((i = v.toString().indexOf(d)) == -1)
				return v;
			else
				return v.toString().substring(i + d.length());
		}
	}

}
