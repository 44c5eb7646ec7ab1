/*
 * Performs regex replacement with String.replaceAll on one value or on every element of a
 * collection, using each value's string form. The arguments are the input, the regex and the
 * replacement.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

public final class Replace extends NamedFunction {

	public static final FunctionDeclaration factory = new ReplaceFactory();
	
	public Replace(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(3,3);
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
		// Each argument is checked for null right after it is evaluated, so a null input skips
		// evaluating the pattern and the replacement.
		Object arg1 = evaluateArgument(0);
		if(arg1==null)
			return null;

		Object arg2 = evaluateArgument(1);
		if(arg2==null)
			return null;
		
		Object arg3 = evaluateArgument(2);
		if(arg3==null)
			return null;
			
		// A collection produces a new list of strings in element order; any other value produces
		// one string. replaceAll interprets the replacement, so $1 refers to a group and a
		// backslash escapes. Example: "a-b" with regex (\w)-(\w) and replacement $2-$1 gives
		// "b-a".
		if(arg1 instanceof Collection){
			Collection<?> coll = (Collection<?>)arg1;
			List<Object> result = new ArrayList<Object>(coll.size());
			for(Object item : coll)
				result.add(
					item.toString().replaceAll(arg2.toString(), arg3.toString())
				);
			return result;
		}
		else
			return arg1.toString().replaceAll(arg2.toString(), arg3.toString());
	}
}
