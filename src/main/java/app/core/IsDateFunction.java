/*
 * Implements isdate by evaluating one value and, unless it is null or already a Date, reporting
 * whether its string form parses with a SimpleDateFormat pattern. The pattern comes from an
 * optional second argument or a default; IsDateFactory creates instances.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class IsDateFunction extends NamedFunction
{

    /** IsDate Function Factory instance */
    public static final FunctionDeclaration FACTORY = new IsDateFactory();

    public IsDateFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        // Accepts one value and an optional format pattern; any other count throws
        // InvalidNumberOfArguments.
        checkArgumentCount(1,  2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException
    {
        final Object o = evaluateArgument(0);
        if (o == null)
        {
            // A null value yields null rather than a Boolean.
            return null;
        }

        String format = "dd-MMM-yyyy HH:mm:ss";

        // A Date is returned unchanged, and this check comes first so the format argument is never
        // evaluated for Date input.
        if (o instanceof Date)
        {
            return o;
        }

        if (getArgumentCount() > 1)
        {
            final Object f = evaluateArgument(1);
            // A null format result keeps the default pattern.
            if (f != null)
            {
                format = f.toString();
            }
        }

        // The value is a date if its string form parses with the format
        final SimpleDateFormat df = new SimpleDateFormat(format);
        // A pattern SimpleDateFormat rejects throws from its constructor above, outside this try,
        // so it is not reported as false.
        try
        {
            df.setLenient(true);
            // parse need not consume the whole string, so "05-Jan-2021 10:00:00 extra" still
            // counts as a date with the default pattern, and lenient mode accepts out-of-range
            // fields such as day 32.
            df.parse(o.toString());
            return Boolean.TRUE;
        }
        catch (final Throwable t)
        {
            return Boolean.FALSE;
        }
    }

}
