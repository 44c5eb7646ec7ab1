/*
 * Implements a logical or over two or more arguments, each converted with CastFunction.toBoolean.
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

public final class Or extends NamedFunction {

	public static final FunctionDeclaration factory = new OrFactory();
	
	public Or(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(2,Integer.MAX_VALUE);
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
		int c = getArgumentCount();
		// Arguments are evaluated left to right and evaluation stops at the first true one. For
		// example, with three arguments where the second is true, the third is skipped. The result
		// is always a Boolean, and it is FALSE only when every argument converts to false.
		for(int i=0; i<c; i++)
			if(CastFunction.toBoolean(evaluateArgument(i)))
				return Boolean.TRUE;
		
		return Boolean.FALSE;
	}
}
