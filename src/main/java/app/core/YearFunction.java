/*
 * Implements the year expression function. It evaluates its single argument and extracts
 * Calendar.YEAR through Utils.getCalendarField. A Collection argument yields a list with one year
 * per element, and any other value yields a single year. The shared FACTORY ties each instance to
 * its declaration, and YearFunctionFactory builds the instances.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Returns the year component of a date/time, or a list of years when given
 * a collection.
 * 
 * <pre>{@code
 *     year(<date>)
 * }</pre>
 */
public final class YearFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new YearFunctionFactory();
    
    public YearFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Both bounds are 1, so construction checks that exactly one parameter is present.
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
                                          XmlDocType.ExInvalid,
                                          ExSyntaxError,
                                          FunctionErrorException,
                                          MissingElementContextException,
                                          InvalidNumberOfArguments,
                                          XmlDoc.ExInvalidPathSyntax,
                                          XmlDoc.ExParseError,
                                          arc.xml.xpath.ExSyntaxError,
                                          XPath.ExInvalid,
                                          MalformedURLException,
                                          ParserConfigurationException,
                                          SAXException {
        
        Object arg = evaluateArgument(0);
        
        // A Collection is treated element by element; a single value, including null, goes
        // straight to getCalendarField.
        if (arg instanceof Collection) {
            
            Collection dates = (Collection) arg;
            // Sized to the input so the list never grows while it fills; an empty collection
            // yields an empty list.
            List years = new ArrayList(dates.size());
            Iterator iter = dates.iterator();
            while (iter.hasNext()) {
                // Years are added in the collection's iteration order, one per element, so
                // duplicates stay duplicated.
                years.add(Utils.getCalendarField(iter.next(), Calendar.YEAR));
            }
            return years;
            
        } else {
            
            // Returns getCalendarField's result directly, without wrapping it in a list.
            return Utils.getCalendarField(arg, Calendar.YEAR);
            
        }
        
    }
    
}
