/*
 * Extracts one capturing group from the first regex match in a value, or in each element of a
 * collection. The arguments are the input, the pattern text and the group number. The pattern is
 * compiled anew on every evaluation.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

public final class RegexGroup extends NamedFunction {

	public static final FunctionDeclaration factory = new RegexGroupFactory();
	
	public RegexGroup(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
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
		// Arguments are evaluated in order and evaluation stops at the first null, so later
		// arguments are skipped.
		Object arg1 = evaluateArgument(0);
		if(arg1==null)
			return null;

		Object arg2 = evaluateArgument(1);
		if(arg2==null)
			return null;
		
		Object arg3 = evaluateArgument(2);
		if(arg3==null || !(arg3 instanceof Number))
			return null;
		
		// The group number is truncated by intValue, so 1.9 selects group 1. A negative number
		// returns null, and 0 selects the whole match.
		int intArg3 = -1;
		Number numArg3 = (Number)arg3;
		if(numArg3!=null)
			intArg3 = numArg3.intValue();
		if(intArg3 < 0)
			return null;
			
		Pattern pattern = Pattern.compile(arg2.toString());
		
		// The groupCount check returns null instead of letting group throw for an index past the
		// last group. For a collection, the result list keeps one entry per element in the same
		// order. Example: pattern ([a-z]+)(\d+) with group 2 turns ["ab12", "xyz"] into ["12",
		// null].
		if(arg1 instanceof Collection){
			Collection<?> coll = (Collection<?>)arg1;
			List<Object> result = new ArrayList<Object>(coll.size());
			for(Object item : coll){
				Object value = null;
				Matcher m = pattern.matcher(item.toString());
				if(m.find()){
					if(m.groupCount()>=intArg3)
						value = m.group(intArg3);
				}
				result.add(value);
			}
			return result;
		}
		else{
			Object value = null;
			Matcher m = pattern.matcher(arg1.toString());
			if(m.find()){
				if(m.groupCount()>=intArg3)
					value = m.group(intArg3);
			}
			return value;
		}
	}
}
