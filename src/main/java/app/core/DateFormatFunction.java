/*
 * Formats date/time values as text. evaluate reads the value, an optional SimpleDateFormat pattern
 * and an optional time zone id. A single value goes straight to formatDate, while a Collection is
 * mapped element by element through a DateFormatMapper that calls the same formatDate. formatDate
 * turns Dates, epoch-millisecond numbers or text that DateTime can parse into a Date, and yields
 * null otherwise.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.utils.DateTime;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the dateformat() function.
 */
public final class DateFormatFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DateFormatFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DateFormatFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Allows one to three arguments: the value, the pattern and the time zone id.
        checkArgumentCount(1, 3);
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
    Object dtm;
    Object pattOverride;
    Object tzOverride;

        // A null value short-circuits to null before the other arguments are evaluated.
        if ((dtm = evaluateArgument(0)) == null)
            return null;

    String pattern = null;
    String tzName = null;

        if (getArgumentCount() > 1)
            {
            pattOverride = evaluateArgument(1);
            // A null pattern argument falls back to the same default pattern used when the
            // argument is omitted.
            if (pattOverride != null)
                pattern = pattOverride.toString();
            else
                pattern = "dd-MMM-yyyy HH:mm:ss";

            if (getArgumentCount() > 2)
                {
                tzOverride = evaluateArgument(2);
                // A null or absent zone leaves tzName null, so the formatter keeps the JVM default
                // time zone.
                if (tzOverride != null)
                    tzName = tzOverride.toString();
                }
            }
        else
            {
            pattern = "dd-MMM-yyyy HH:mm:ss";
            }

        //
        // If the date/time value is a collection, map the formatDate
        // method to each element of the collection
        //
        if (dtm instanceof Collection)
            {
            final Collection dtValues = (Collection)dtm;
            final Transformer2 mapper = new DateFormatMapper(this, pattern, tzName);
            // Each element is formatted through formatDate with the same pattern and zone.
            return ServerEndpoint.mapAll(dtValues, mapper);
            }
        else
            {
            return formatDate(dtm, pattern, tzName);
            }
    }

    static Object formatDate(Object dtm, String pattern, String tzName)
        {
        Date asDate = null;

        if (dtm instanceof Date)
            {
            asDate = (Date) dtm;
            }
        else if (dtm instanceof Number)
            {
            // Numbers are read as milliseconds since the epoch, and longValue drops any fraction,
            // so 1500.9 becomes 1500 ms.
            asDate = new Date(((Number) dtm).longValue());
            }
        else
            {
            try
                 {
                 // Anything else, including strings, is parsed from its toString form; any
                 // Throwable from parsing makes the result null.
                 asDate = DateTime.parse(dtm.toString());
                 }
            catch (Throwable t1)
                 {
                 // If unparseable, returns null.
                 return null;
                 }
             }

        if (asDate != null)
            {
            // A fresh formatter per call shares no state between calls; an invalid pattern makes
            // this constructor throw IllegalArgumentException.
            final SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            // TimeZone.getTimeZone falls back to GMT for an id it doesn't recognise, so a misspelt
            // zone formats in GMT instead of failing.
            if (tzName != null)
                formatter.setTimeZone(TimeZone.getTimeZone(tzName));

            return formatter.format(asDate);
            }

        return null;
        }
}
