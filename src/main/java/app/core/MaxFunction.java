/*
 * Computes the largest of one or more arguments, descending into nested collections so that
 * list-valued arguments contribute their members. evaluate gathers every argument value, then
 * findMax walks them recursively, keeping the best so far. Nulls and empty collections are
 * skipped, and the result is the winning element itself, or null when none remains.
 */
package app.core;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MaxFunction extends NamedFunction{
    public MaxFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws  XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        List params;
        // A null argument list yields null rather than an error.
        if ( (params=evaluateArguments()) == null )
            return null;

        return findMax( params );
    }//evaluate

    /* find the maximum value of the given collection, where the elements of the collection are
       themselves expected to be collections or comparable values.
    */
    private Object findMax( Collection collection ){
        Object maxValue=null;
        Iterator elements = collection.iterator();
        while( elements.hasNext() ){
            Object compareValue = elements.next();
            // Recursion flattens nesting: for [3, [7, null], 5] the inner list reduces to 7, so
            // the result is 7.
            if( compareValue instanceof Collection )
                compareValue=findMax( (Collection) compareValue );
            if( compareValue == null )
                continue;
            if( maxValue == null )
                maxValue=compareValue;
            else if( maxValue instanceof Comparable ){
                // Uses the current maximum's compareTo, so mixed types such as Integer against
                // Long make it throw ClassCastException.
                if( ((Comparable)maxValue).compareTo(compareValue) < 0 )
                    maxValue=compareValue;
            } else if( compareValue instanceof Comparable ){
                // If the current maximum is not Comparable, the test is reversed onto the new
                // value. If neither value is Comparable, the earlier one stays.
                if( ((Comparable)compareValue).compareTo(maxValue) > 0 )
                    maxValue=compareValue;
            }
        }
        return maxValue;
    }//findMax

    public static final FunctionDeclaration factory=new MaxFunctionFactory();
}//MaxFunction
