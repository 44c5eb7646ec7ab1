/*
 * Raises the first argument to the power of the second using Math.pow on their double values, so
 * pow(2, 10) returns the Double 1024.0.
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

public final class Pow extends NamedFunction {

	public static final FunctionDeclaration factory = new PowFactory();
	
	public Pow(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(2,2);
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
		Object argBase = evaluateArgument(0);
		Object argExp = evaluateArgument(1);

		// Both arguments are evaluated before any check. A null or non-Number in either position
		// returns Integer 0 instead of an error, so the numeric case gives a Double while the
		// fallback gives an Integer. Otherwise Math.pow rules apply; for example, a negative base
		// with a fractional exponent gives NaN.
		if(argBase==null)
			return 0;
		else if(argExp==null)
			return 0;
		else if(argBase instanceof Number){
			Number numBase = (Number)argBase;
			if(argExp instanceof Number){
				Number numExp = (Number)argExp;
				return Math.pow(numBase.doubleValue(), numExp.doubleValue());
			}
			return 0;
		}
		else
			return 0;
	}
}
