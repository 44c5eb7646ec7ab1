/*
 * Cuts a substring from the text of the first argument, or from each element when it is a
 * collection, between a start index and an optional end index. The index arguments are cast to
 * Number and truncated with intValue, so 1.9 becomes 1. The private substring helper applies the
 * range rules to each value.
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
 * Extracts a substring from the input. If an input collection is given, the result
 * will also be a collection
 * Syntax: <code>substring(&lt;input&gt;, &lt;start:integer&gt;[, &lt;end: integer&gt;])</code>
 */
public final class SubstringFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new SubstringFunctionFactory();

	public SubstringFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		checkArgumentCount(2, 3);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object o;
		final Number start, end;

		if ((o = evaluateArgument(0)) == null)
			return null;
		start = (Number) evaluateArgument(1);
		// Without a third argument the end is Integer.MAX_VALUE, which the helper treats as the
		// end of the string. An explicit end of that value behaves the same way.
		if (this.getArgumentCount() > 2) {
			end = (Number) evaluateArgument(2);
		} else {
			end = Integer.MAX_VALUE;
		}

		// Each element, null included, passes through the helper, so the list has the same size
		// and order as the input.
		if (o instanceof Collection<?>) {
			final Collection<Object> col = (Collection<Object>) o;
			final List<Object> rs;

			rs = new ArrayList<Object>(col.size());
			for (Object e : col) {
				rs.add(substring(e, start.intValue(), end.intValue()));
			}
			return rs;
		} else {
			return substring(o, start.intValue(), end.intValue());
		}
	}

	private static String substring(Object o, int start, int end) {
		final String s;
		if (o == null)
			return null;
		s = o.toString();
		// A start at or past the length, or exactly -1, gives null; for example, "hi" from 5 is
		// null.
		if (s.length() <= start || start == -1)
			return null;
		if (end == Integer.MAX_VALUE) {
			return s.substring(start);
		} else {
			// The end is clamped to the length, so "hello" from 2 to 99 gives "llo" and from 1 to
			// 3 gives "el". An end below the start makes String.substring throw.
			if (end > s.length())
				end = s.length();
			if (start == -1 || end == -1) {
				return null;
			}
			return s.substring(start, end);
		}
	}

}
