/*
 * Tests whether a day number lies within a range of days on a seven-day cycle, and returns
 * Boolean.TRUE or Boolean.FALSE, never null. All three arguments are evaluated first, must be
 * Numbers, and are compared as doubles within 1 to 7. A start greater than the end is treated as a
 * range that wraps past 7 back to 1.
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

import org.xml.sax.SAXException;

public final class BetweenDaysFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new BetweenDaysFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object value;
        Object start;
        Object end;
        value = evaluateArgument(0);
        start = evaluateArgument(1);
        end = evaluateArgument(2);
        // Any non-Number, including null, gives FALSE rather than an error.
        if (!(value instanceof Number)) {
            return Boolean.FALSE;
        }
        if (!(start instanceof Number)) {
            return Boolean.FALSE;
        }
        if (!(end instanceof Number)) {
            return Boolean.FALSE;
        } else {
            double day;
            double startDay;
            double endDay;
            // Values are compared as doubles, so fractional days such as 3.5 are accepted as long
            // as they fall within 1 to 7.
            day = ((Number) value).doubleValue();
            startDay = ((Number) start).doubleValue();
            endDay = ((Number) end).doubleValue();
            // Days of the week run from 1 to 7; a start after the end wraps around the week.
            if ((day < 1.0) || (day > 7.0)) {
                return Boolean.FALSE;
            } else if ((startDay < 1.0) || (startDay > 7.0)) {
                return Boolean.FALSE;
            } else if ((endDay < 1.0) || (endDay > 7.0)) {
                return Boolean.FALSE;
            } else if (startDay < endDay) {
                // This is the ordinary range, inclusive at both ends; for example, start 2 and end
                // 5 accept days 2 through 5.
                if ((day >= startDay) && (day <= endDay)) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else if (!(startDay > endDay)) {
                // Reached only when start equals end, so the range is that single day.
                if (day == startDay) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else if (day >= startDay) {
                // Here the start is after the end and the day is at or past the start. Since day -
                // 7 is at most 0 and end is at least 1, this always yields TRUE; for example,
                // start 6, end 2, day 7.
                return ((day - 7.0) <= endDay) ? Boolean.TRUE : Boolean.FALSE;
            } else if ((day >= startDay - 7.0) && (day <= endDay)) {
                // Here start - 7 is at most 0, so only day <= end decides the result. For example,
                // start 6 and end 2 accept day 1 but reject day 4.
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
    }
    //endregion

    //region Constructors
    public BetweenDaysFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(BetweenDaysFunction.factory, args);
        checkArgumentCount(3, 3);
    }
    //endregion
}
