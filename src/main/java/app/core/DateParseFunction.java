/*
 * Parses text into a java.util.Date for dateparse(). A Date passes through unchanged, and a lone
 * argument goes to DateType.parseDateInDefaultZone. Otherwise each further argument is a
 * SimpleDateFormat pattern, tried in order until one consumes the whole string. Every failure
 * leaves evaluate through rethrow, so nothing needs declaring.
 */
package app.core;

import arc.function.NamedFunction;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the dateparse() function.
 */
public final class DateParseFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DateParseFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DateParseFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // The value comes first, and any number of patterns may follow.
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        {
        try
            {
            // Process first argument
            Object arg0 = evaluateArgument(0);
            if (arg0 == null)
                return null;

            if (arg0 instanceof Date)
                return arg0;

            if (getArgumentCount() == 1)
                return DateType.parseDateInDefaultZone(arg0.toString());

            // Prepare the list of date parsing patterns
            final String defaultFormat = "dd-MMM-yyyy HH:mm:ss";
            ArrayList patterns = new ArrayList();

            // Add remaining arguments
            for (int i = 1; i < getArgumentCount(); i++)
                {
                // Patterns are deduplicated by their string form and keep first-seen order, so a
                // repeated pattern isn't tried twice.
                if (!patterns.contains(evaluateArgument(i).toString()))
                    {
                    patterns.add(evaluateArgument(i).toString());
                    }
                }

            // Add default pattern
            if (patterns.isEmpty())
                {
                patterns.add(defaultFormat);
                }

            // Iterate through the patterns, returning the first successful parse
            for (Iterator i = patterns.iterator(); i.hasNext();)
                {
                // Set up the date formatter
                SimpleDateFormat formatter = new SimpleDateFormat((String) i.next());
                // Lenient parsing rolls out-of-range fields over, so day 32 of a 31-day month
                // becomes the first of the next month instead of failing.
                formatter.setLenient(true);

                // Try the pattern
                try
                    {
                    Date parsedDate;

                    ParsePosition position = new ParsePosition(0);
                    String datestr = arg0.toString();

                    // This form of parse returns null instead of throwing, and leaves the index
                    // where parsing stopped.
                    parsedDate = formatter.parse(datestr, position);

                    // Trailing text such as a space makes this pattern fail. An empty string
                    // leaves index 0 with a null date, which matches neither branch, so the next
                    // pattern is tried.
                    if (position.getIndex() != datestr.length())
                        {
                        throw new ParseException("Unparseable date: \"" + datestr + "\"" +
                                                 " with trailing characters",
                                                 position.getIndex());
                        }
                    else if (parsedDate != null)
                        {
                        return parsedDate;
                        }
                    }
                catch (Throwable ex)
                    {
                    // Move on to the next pattern
                    continue;
                    }
                }

            // Reached only when no pattern parsed the whole string.
            throw new Exception("Unable to parse date '" + arg0.toString() + "'");
            }
        catch (Throwable t)
            {
            throw rethrow(t);
            }
        }

    /**
     * Throws the given throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
        {
        // T is erased, so the cast does nothing at runtime and the original throwable is thrown
        // unchanged. The compiler infers T as RuntimeException at the call site and asks for no
        // throws clause.
        throw (T) thrown;
        }
}
