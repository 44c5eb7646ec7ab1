package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The Function class that represents the LAST function.
 */
public final class LastFunction extends NamedFunction
{

    /** Last Function Factory instance */
    public static final FunctionDeclaration FACTORY = new LastFactory();

    /**
     * Constructs an instance of a Last Function
     * @throws InvalidNumberOfArguments
     */
    public LastFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        // Accepts one or more arguments; all of them are evaluated, but only the last one is used.
        checkArgumentCount(1,  Integer.MAX_VALUE);
    }

    /**
     * Returns the last element of the last argument if that argument is a collection,
     * or else the last argument itself; returns null if there are no values or the
     * collection is empty.
     * @throws XmlDoc.ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws XPath.ExInvalid
     * @throws MalformedURLException
     */
    @Override
    public final Object evaluate() throws
            XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
            XPath.ExInvalid, MalformedURLException
    {
        final List<Object> args = evaluateArguments();

        if (Utils.isEmpty(args))
        {
            return null;
        }

        // Only the final argument matters: last(1, 2, 3) gives 3.
        final Object obj = args.get(args.size() - 1);

        if (obj instanceof Collection<?>)
        {
            final Collection<?> col = (Collection<?>) obj;
            if (col.isEmpty())
            {
                // An empty collection yields null, just as it would with no values at all.
                return null;
            }
            else if (col instanceof List<?>)
            {
                final List<?> list = (List<?>) col;
                // Lists are indexed directly instead of being walked.
                return list.get(list.size() - 1);
            }
            // Any other collection is iterated to its end, so the result follows that collection's
            // iteration order.
            final Iterator<?> iter = col.iterator();
            Object last = iter.next();
            while (iter.hasNext())
            {
                last = iter.next();
            }
            return last;
        }
        else
        {
            // A last argument that is not a collection, including null, is returned as is.
            return obj;
        }
    }

}
