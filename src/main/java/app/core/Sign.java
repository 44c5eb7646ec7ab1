/*
 * Returns the sign of a number as -1, 0 or 1 via Math.signum. A null argument gives null and any
 * non-number gives NaN.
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

public final class Sign extends NamedFunction {

	public static final FunctionDeclaration factory = new SignFactory();
	
	public Sign(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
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
			return Math.signum(v.intValue());
		}
		else if(argv instanceof Long){
			Long v = (Long)argv;
			return Math.signum(v.longValue());
		}
		else if(argv instanceof Short){
			Short v = (Short)argv;
			return Math.signum(v.shortValue());
		}
		else if(argv instanceof Float){
			Float v = (Float)argv;
			return Math.signum(v.floatValue());
		}
		else if(argv instanceof Double){
			Double v = (Double)argv;
			return Math.signum(v.doubleValue());
		}
		else if(argv instanceof Number){
			Number v = (Number)argv;
			return Math.signum(v.doubleValue());
		}
		else
			return Double.NaN;
	}
}
