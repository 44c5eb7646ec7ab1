/*
 * Computes the smallest of one or more arguments, descending into nested collections so that
 * list-valued arguments contribute their members. evaluate gathers every argument value, then
 * findMin walks them recursively, keeping the best so far. Nulls and empty collections are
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

public final class MinFunction extends NamedFunction{
    public MinFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws  XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        List params;
        // A null argument list yields null rather than an error.
        if ( (params=evaluateArguments()) == null )
            return null;

        return findMin( params );
    }//evaluate

    /* find the minimum value of the given collection, where the elements of the collection are
       themselves expected to be collections or comparable values.
    */
    private Object findMin( Collection collection ){
        Object minValue=null;
        Iterator elements = collection.iterator();
        while( elements.hasNext() ){
            Object compareValue = elements.next();
            // Recursion flattens nesting: for [4, [2, null], 9] the inner list reduces to 2, so
            // the result is 2.
            if( compareValue instanceof Collection )
                compareValue=findMin( (Collection) compareValue );
            if( compareValue == null )
                continue;
            if( minValue == null )
                minValue=compareValue;
            else if( minValue instanceof Comparable ){
                // Uses the current minimum's compareTo, so mixed types such as Integer against
                // Long make it throw ClassCastException.
                if( ((Comparable)minValue).compareTo(compareValue) > 0 )
                    minValue=compareValue;
            } else if( compareValue instanceof Comparable ){
                // If the current minimum is not Comparable, the test is reversed onto the new
                // value. If neither value is Comparable, the earlier one stays.
                if( ((Comparable)compareValue).compareTo(minValue) < 0 )
                    minValue=compareValue;
            }
        }
        return minValue;
    }//findMin

    public static final FunctionDeclaration factory=new MinFunctionFactory();
}//MinFunction
