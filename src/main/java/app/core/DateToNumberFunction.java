/*
 * Converts a Date into its millisecond count since the epoch for datetonumber(), which reverses
 * date() for numeric input: date(1500) passed here gives 1500 back. Null and non-Date arguments,
 * including numbers and strings, yield null.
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
 * Implements the datetonumber() function
 */
public final class DateToNumberFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DateToNumberFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DateToNumberFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Exactly one argument: the Date to convert.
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

        if ((v = evaluateArgument(0)) == null)
            return null;
        // No parsing is attempted here; text must first go through dateparse() or date() to become
        // a Date.
        if (v instanceof Date)
            {
            Date d;
            // getTime is autoboxed to a Long, and instants before the epoch come out negative.
            return (d = (Date)v).getTime();
            }
        else
            return null;
    }
}
