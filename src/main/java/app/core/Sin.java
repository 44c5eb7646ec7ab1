/*
 * Computes the sine of a numeric argument, taken as radians, with Math.sin. Numbers always give a
 * Double, null gives null, and non-numbers give NaN.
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

import javax.xml.parsers.ParserConfigurationException;

public final class Sin extends NamedFunction {

	public static final FunctionDeclaration factory = new SinFactory();
	
	public Sin(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1,1);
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
		if(argv==null)
			return null;
		else if(argv instanceof Integer){
			Integer v = (Integer)argv;
			return Math.sin(v.intValue());
		}
		else if(argv instanceof Long){
			Long v = (Long)argv;
			return Math.sin(v.longValue());
		}
		else if(argv instanceof Short){
			Short v = (Short)argv;
			return Math.sin(v.shortValue());
		}
		else if(argv instanceof Number){
			Number v = (Number)argv;
			return Math.sin(v.doubleValue());
		}
		else
			return Double.NaN;
	}
}
