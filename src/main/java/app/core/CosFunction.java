/*
 * Implements cos, returning Math.cos of the single argument. Math.cos works in radians. Numeric
 * types are widened to double, a null input gives null, and a non-numeric input gives NaN.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class CosFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new CosFactory();
	
	public CosFunction(List argumentList) throws InvalidNumberOfArguments {
		super(factory, argumentList);
		checkArgumentCount(1, 1);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
			FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
			XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
			MalformedURLException, ParserConfigurationException, SAXException {
		var n = evaluateArgument (0);
		// Null passes through as null rather than NaN, so callers can tell a missing value from an
		// invalid one.
		if (n == null)	return null;
		else if (n instanceof Integer)	return Math.cos (((Integer) n).intValue());
		else if (n instanceof Long)	return Math.cos (((Long) n).longValue());
		else if (n instanceof Short)	return Math.cos (((Short) n).shortValue());
		else if (n instanceof Number)	return Math.cos (((Number) n).doubleValue());
		else	return Double.NaN;
	}

}
