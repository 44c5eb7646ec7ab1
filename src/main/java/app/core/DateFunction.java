/*
 * Converts a millisecond count into a java.util.Date for date(). A Number goes through longValue,
 * so 1500.7 is truncated to 1500. A String is parsed as a decimal long. Any other value, or a null
 * argument, yields null.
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
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the date() function
 */
public final class DateFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DateFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DateFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Exactly one argument: the millisecond count since the epoch.
        checkArgumentCount(1,1);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
               FunctionErrorException, MissingElementContextException,
               NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
               arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException,
               ParserConfigurationException, SAXException
    {
    Object v;

        // Null is checked first, so neither conversion below sees a null value.
        if ((v = evaluateArgument(0)) == null)
            return null;

        // Only decimal integer text is accepted: "1500" gives the Date 1500 ms after the epoch,
        // while text such as "1.5e3" makes Long.parseLong throw NumberFormatException.
        if (v instanceof String)
            return new Date(Long.parseLong(v.toString()));
        else if (v instanceof Number)
            return new Date(((Number)v).longValue());
        else
            return null;
    }
}
