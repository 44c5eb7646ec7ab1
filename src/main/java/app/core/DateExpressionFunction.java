/*
 * Implements dateexpression, which parses the first argument's text with DateTime.parse. An
 * optional second argument names the time zone. A successful parse is wrapped in a ZonedDate. A
 * null input, a null parse result or a ParseException each give null rather than an error.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.utils.DateTime;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateExpressionFunction extends NamedFunction {
	
	public static final FunctionDeclaration factory = new DateExpressionFactory();
	
	public DateExpressionFunction(List p_argument_list) throws InvalidNumberOfArguments {
		super(factory, p_argument_list);
		checkArgumentCount (1, 2);
	}
	
	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
		FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments,
		XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
		arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
		MalformedURLException, ParserConfigurationException, SAXException {
		var arg0 = evaluateArgument (0);
		// A null first argument gives null and the second argument is never evaluated.
		if (arg0 == null)
    	  return null;
		var str0 = arg0.toString();
		// The second argument is read only when it was supplied, so a one-argument call passes a
		// null zone to DateTime.parse.
		var arg1 = (getArgumentCount() > 1) ? evaluateArgument (1) : null;
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
		// name does not fail.
		TimeZone tz = (arg1 != null)
			? TimeZone.getTimeZone (arg1.toString())
			: null;
		Date d;
		try {
			// lets the ParseException handler below compile
			if (false) {
				throw (ParseException) null;
			}
			d = DateTime.parse (str0, tz);
		} catch (ParseException e) {
			return null;
		}
		// A successful parse is wrapped in a ZonedDate, and a null from the parser also gives
		// null.
		if (d == null)	return null;
		else	return new ZonedDate (d);
	}
}
