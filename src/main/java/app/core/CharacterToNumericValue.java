/*
 * Implements a one-argument function that maps a character to the numeric value Java assigns it,
 * where letters count as 10 to 35. The static factory field names the function and is also handed
 * to the superclass. evaluate accepts a Character, or the first char of a String.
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

public final class CharacterToNumericValue extends NamedFunction {

	public static final FunctionDeclaration factory = new CharacterToNumericValueFactory();
	
	public CharacterToNumericValue(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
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
		// Null, an empty string and any other type all yield Integer 0, which is also the value of
		// '0', so callers cannot tell these cases apart. Example: "7x" gives 7, "b" gives 11, and
		// a char with no numeric value gives -1.
		Object argv = evaluateArgument(0);
		if(argv==null)
			return 0;
		else if(argv instanceof String){
			String s = (String)argv;
			if(StringJoiner.isNotEmpty(s)){
				char c = s.charAt(0);
				return Character.getNumericValue(c);
			}else
				return 0;
		}else if(argv instanceof Character){
			Character c = (Character)argv;
			return Character.getNumericValue(c.charValue());
		}
		else
			return 0;
	}
}
