/*
 * Implements count, returning how many values the single argument holds. Null counts as zero, a
 * collection counts as its size, and anything else counts as one value.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class CountFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new CountFactory();
	
	public CountFunction(List argument_list) throws InvalidNumberOfArguments {
        super (factory, argument_list);
        checkArgumentCount (1, 1);
    }
	
    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
    	FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax,
    	XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
    	MalformedURLException, ParserConfigurationException, SAXException {
        var arg = evaluateArgument (0);
        // A missing value counts as 0, the same result as an empty collection.
        if (arg == null)	return 0;
        else if (arg instanceof Collection)	return ((Collection) arg).size();
        else	return 1;
    }

}
