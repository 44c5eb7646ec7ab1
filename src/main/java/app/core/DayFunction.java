/*
 * Extracts the day of the month from a value for day(). evaluate hands the evaluated argument,
 * together with the Calendar.DAY_OF_MONTH field id, to Utils.getCalendarField, which does the
 * conversion and the field lookup.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the day() function
 */
public final class DayFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new DayFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public DayFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Exactly one argument: the value to read the day from.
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
    	// Calendar.DAY_OF_MONTH counts from 1, unlike Calendar.MONTH, which counts from 0. The
    	// argument is passed on exactly as evaluated, with no null check here.
    	return Utils.getCalendarField(evaluateArgument(0), Calendar.DAY_OF_MONTH);
    }
}
