/*
 * Implements data.size.parse. Null gives null and a Number is returned unchanged. Any other value
 * is converted to text and parsed by DataSizes.parseSize. Parse failures are reported as a
 * FunctionErrorException.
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

public final class DataSizeParseFunction extends NamedFunction {
	
	public static final FunctionDeclaration factory = new DataSizeParseFactory();
	
	public DataSizeParseFunction(List argument_list) throws InvalidNumberOfArguments {
		super(factory, argument_list);
		checkArgumentCount (1, 1);
	}
	
	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
		FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
		XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
		MalformedURLException, ParserConfigurationException, SAXException {
		
		var arg0 = evaluateArgument (0);
		// Null passes through as null, so a missing size stays missing instead of failing.
		if (arg0 == null)	return null;
		else if (arg0 instanceof Number)	return (Number) arg0;
		try {
			// Any other type goes through toString first, so only its text form is parsed.
			return DataSizes.parseSize (arg0.toString());
		} catch (Exception e) {
			// A text that is not a size fails the evaluation with parseSize's message.
			throw new FunctionErrorException(e.getMessage());
		}
	}
}
