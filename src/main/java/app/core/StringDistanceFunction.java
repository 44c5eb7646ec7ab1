/*
 * Measures the distance between the text forms of two arguments with a StringDistanceMetric. The
 * metric is looked up by name from an optional third argument, or else is the default from
 * StringDistanceAlgorithms. The algorithm is resolved first, so the third argument is evaluated
 * before the two strings. argString turns each evaluated argument into its toString form, or null.
 * A missing string gives Integer.MAX_VALUE instead of null.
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
 * Computes the distance between 2 Strings. If either string is missing,
 * Integer.MAX_VALUE is returned.
 * <p/>
 * Syntax: <code>stringdistance(&lt;string1&gt;, &lt;string2&gt; [, &lt;algorithm&gt;])</code>
 */
public final class StringDistanceFunction extends NamedFunction {

	public static final FunctionDeclaration factory;

	static {
		final String doc = "Computes the distance between 2 strings. An optional third argument specifies the algorithm. "
				+ StringDistanceAlgorithms.describe();
		factory = new StringDistanceFunctionFactory();
	}

	public StringDistanceFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		// Two or three arguments are accepted; the third, when given, names the algorithm.
		checkArgumentCount(2, 3);
	}

	@Override
	public Object evaluate() throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final StringDistanceMetric alg;
		final String s0, s1;

		if (getArgumentCount() == 3) {
			alg = StringDistanceAlgorithms.forName(argString(2));
		} else {
			alg = StringDistanceAlgorithms.getDefault();
		}

		if ((s0 = argString(0)) == null) {
			return Integer.MAX_VALUE;
		}
		if ((s1 = argString(1)) == null) {
			return Integer.MAX_VALUE;
		}

		// Reached only when both strings are non-null; the chosen metric computes the value.
		return alg.distance(s0, s1);
	}

	/**
	 * Used for all three argument reads. It evaluates one argument and returns null for a null
	 * value, otherwise its toString, so a number is measured by its text.
	 */
	private String argString(int idx) throws ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		final Object o;
		if ((o = evaluateArgument(idx)) == null) {
			return null;
		}
		return o.toString();
	}
}
