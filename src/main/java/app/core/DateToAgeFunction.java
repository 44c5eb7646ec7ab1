/*
 * Measures the time between a Date and TimeUtil.policyTime() for datetoage(), in the unit named by
 * the second argument. Fixed-length units divide the millisecond difference, while years go
 * through wholeYears, which counts calendar anniversaries. A null or non-Date first argument, or
 * an unrecognised unit name, yields null.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the datetoage() function
 */
public final class DateToAgeFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DateToAgeFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DateToAgeFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Both the date and the unit name are required.
        checkArgumentCount(2, 2);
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
    Object arg0 = evaluateArgument(0);
    String arg1 = evaluateArgument(1).toString();

        if (arg0 == null)
            return null;

        if (arg0 instanceof Date)
            {
            Date       when = (Date)arg0;
            // The difference is positive when the date lies before policy time and negative when
            // it lies after. Long division truncates toward zero, so -90,000,000 ms in "days"
            // gives -1.
            final long diff = TimeUtil.policyTime() - when.getTime();

            // Unit names match case-insensitively. A month is 365/12 days (2,628,000,000 ms) and a
            // year is a whole calendar year in the default time zone. For example, 90,000,000 ms in "days"
            // gives 1.
            if (arg1.equalsIgnoreCase("millisecs"))
                return diff;
            else if (arg1.equalsIgnoreCase("secs"))
                return diff / 1000L;
            else if (arg1.equalsIgnoreCase("minutes"))
                return diff / (60L * 1000L);
            else if (arg1.equalsIgnoreCase("hours"))
                return diff / (60L * 60L * 1000L);
            else if (arg1.equalsIgnoreCase("days"))
                return diff / (24L * 60L * 60L * 1000L);
            else if (arg1.equalsIgnoreCase("weeks"))
                return diff / (7L * 24L * 60L * 60L * 1000L);
            else if (arg1.equalsIgnoreCase("months"))
                return diff / (365L * 24L * 60L * 60L * 1000L / 12L);
            else if (arg1.equalsIgnoreCase("years"))
                return wholeYears(when.getTime(), when.getTime() + diff);
            }

        // Reached for a non-Date value or for a unit name that matches none of the eight branches.
        return null;
    }

    /**
     * Counts the full years from one instant to the other in the default time zone and calendar,
     * signed by their order.
     */
    private static long wholeYears(long from, long to)
    {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Ordering the instants first lets one forward count handle both directions; the sign is
        // restored at the return.
        start.setTimeInMillis(Math.min(from, to));
        end.setTimeInMillis(Math.max(from, to));
        long years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        start.add(Calendar.YEAR, (int)years);
        // If moving the start forward by the YEAR difference lands past the end, the last year is
        // incomplete and is not counted; a YEAR difference of 10 with the anniversary still ahead
        // gives 9.
        if (start.after(end))
            years--;
        return from <= to ? years : -years;
    }
}
