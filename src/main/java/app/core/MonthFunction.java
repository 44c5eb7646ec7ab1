/*
 * Extracts the month from a value, or from each member of a collection argument, by delegating to
 * Utils.getCalendarField. A collection yields a new list with one result per element, in iteration
 * order. Any other value, null included, goes to the helper directly.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class MonthFunction extends NamedFunction{
    public MonthFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        final Object arg;
        // field 2 selects the month
        if( (arg=evaluateArgument(0)) instanceof Collection ){
            final Collection collection=(Collection) arg;
            final List result=new ArrayList( collection.size() );
            // Only one level is mapped: an element that is itself a collection is passed to the
            // helper unchanged.
            for(Object element:collection)
                result.add( Utils.getCalendarField( element, 2 ) );
            return result;
        }
        else return Utils.getCalendarField( arg, 2 );
    }//evaluate

    public static final FunctionDeclaration factory=new MonthFunctionFactory();
}//MonthFunction
