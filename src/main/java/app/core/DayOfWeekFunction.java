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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*-------------------------------------------------------------------------------
|                              DAY OF WEEK FUNCTION                             |
-------------------------------------------------------------------------------*/

/**
 * Day of Week Function class
 */
public final class DayOfWeekFunction extends NamedFunction
{

    /** Day of Week Function Factory instance */
    public static final FunctionDeclaration FACTORY = new DayOfWeekFactory();

    /**
     * Constructs an instance of a Day of Week Function
     */
    public DayOfWeekFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        // Java requires the super call first, so the argument count can only be checked
        // afterwards; with no argument the current date and time is used.
        super(FACTORY, args);

        // Check argument count (0 or 1 arguments expected)
        checkArgumentCount(0, 1);
    }

    /**
     * Returns the day of the week for the specified date (or the current date
     * when no argument is given), or a list of days of the week when the
     * argument is a collection.
     *
     * @throws MissingElementContextException
     * @throws ExSyntaxError
     * @throws InvalidNumberOfArguments
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws MalformedURLException
     * @throws XPath.ExInvalid
     * @throws XmlDoc.ExInvalidPathSyntax
     */
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException
    {
        // Determine the date value to use
        final Object date = getArgumentCount() == 0 ? new Date() : evaluateArgument(0);

        // A collection argument is mapped element by element, so the result has the same size and
        // iteration order, and an empty collection gives an empty list.
        if (date instanceof Collection)
        {
            final Collection<?> inputs = (Collection<?>) date;
            // Presized to the input count, since exactly one result is added per element.
            final List<Object> results = new ArrayList<>(inputs.size());
            for (Object input : inputs)
            {
                // Add the extracted day of the week
                results.add(Utils.getCalendarField(input, Calendar.DAY_OF_WEEK));
            }
            return results;
        }
        else
        {
            // Calendar.DAY_OF_WEEK yields 1 for Sunday through 7 for Saturday, the same numbers
            // day.sunday and day.saturday return.
            return Utils.getCalendarField(date, Calendar.DAY_OF_WEEK);
        }
    }

}
