/*
 * Turns a number into a ZonedDate, optionally in a time zone named by a second argument. Only
 * Number values convert; anything else, including null, yields null.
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
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

public final class NumberToDate extends NamedFunction {

	public static final FunctionDeclaration factory = new NumberToDateFactory();
	
	public NumberToDate(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1,2);
	}

	@Override
	public final Object evaluate()
		throws 	HierarchicalId.ExNotHierarchicalId,
	    		XmlDocType.ExInvalid,
	    		ExSyntaxError,
	    		FunctionErrorException,
	    		MissingElementContextException,
	    		InvalidNumberOfArguments,
	    		XmlDoc.ExInvalidPathSyntax,
	    		XmlDoc.ExParseError,
	    		arc.xml.xpath.ExSyntaxError,
	    		XPath.ExInvalid,
	    		MalformedURLException,
	    		ParserConfigurationException,
	    		org.xml.sax.SAXException
	{
		Object argv = evaluateArgument(0);
		// The zone argument is never evaluated when the first argument is null.
		if(argv==null)
			return null;
		
		// Without a second argument, or when it evaluates to null, the JVM default zone is used;
		// an unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
		TimeZone tz = TimeZone.getDefault();
		if(getArgumentCount()>1){
			Object zone = evaluateArgument(1);
			if(zone!=null)
				tz = TimeZone.getTimeZone(zone.toString());
		}
		
		if(argv instanceof Number){
			Number number = (Number)argv;
			// longValue truncates fractions, so 1500.9 becomes 1500.
			Long ts = number.longValue();
			return new ZonedDate(ts.longValue(), true, true, false, tz);
		}
		else
			return null;
	}
}
