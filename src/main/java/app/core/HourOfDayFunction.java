/*
 * Extracts a calendar field from a date-like value through Utils.getCalendarField, always passing
 * field number 11. With no argument it reads the current time from a new Date. With one argument
 * it evaluates that argument. When the result is a Collection, each element is mapped, in
 * iteration order, into a new list.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class HourOfDayFunction
extends NamedFunction {
    public static final FunctionDeclaration FACTORY = new HourOfDayFunctionFactory();

    public HourOfDayFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        // Zero or one argument; zero means the current instant at evaluation time, so repeated
        // evaluations can differ.
        checkArgumentCount(0, 1);
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object arg = null;
        arg = this.getArgumentCount() == 0 ? new Date() : this.evaluateArgument(0);
        if (arg instanceof Collection) {
            Collection collection = (Collection)arg;
            // The list is sized to the collection, and every element is passed to getCalendarField
            // with no filtering, so the result has the same size as the input.
            ArrayList<Object> list = new ArrayList<Object>(collection.size());
            for (Object obj : collection) {
                Object hour = Utils.getCalendarField(obj, 11);
                list.add(hour);
            }
            return list;
        }
        // A non-collection argument, including null, is passed straight to getCalendarField.
        return Utils.getCalendarField(arg, 11);
    }
}
