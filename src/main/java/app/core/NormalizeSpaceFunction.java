/*
 * Normalizes whitespace in a value's string form, or in each member of a collection argument. The
 * result is a String, or a new list of Strings in iteration order. A null argument gives null.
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

public final class NormalizeSpaceFunction extends NamedFunction{
    public NormalizeSpaceFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        final Object arg;
        if( (arg=evaluateArgument(0))==null )
            return null;
        else
            if( arg instanceof Collection ){
                final List result=new ArrayList( ((Collection)arg).size() );
                // Nested collections are not descended, so their toString output is normalized as
                // one string. A null member fails with NullPointerException from toString, unlike
                // a null argument at the top level.
                for(Object e:((Collection)arg))
                    result.add(normalizeValue(e));
                return result;
            }else
              return normalizeValue(arg);
    }//evaluate

    /**
     * Each run of one or more whitespace characters collapses to one space, so a single tab
     * between words becomes a space; then the ends are trimmed, so "  a   b " becomes "a b".
     */
    private static String normalizeValue(Object value){
        // The regex class \s matches only ASCII whitespace (space, tab, newline, vertical tab,
        // form feed, carriage return), so a non-breaking space survives.
        return value.toString().replaceAll("\\s+", " ").trim();
    }

    public static final FunctionDeclaration factory=new NormalizeSpaceFunctionFactory();
}//NormalizeSpaceFunction
