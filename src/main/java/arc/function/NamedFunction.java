/*
 * Base for function expressions that hold a declaration and a list of explicit argument
 * expressions, plus an optional per-thread context value that acts as an implicit first argument.
 * The context lives in a static ThreadLocal that only swapContext changes, and swapContext returns
 * the old value so callers can restore it. Counting, the bounds check and evaluateArgument treat a
 * set context as argument 0, while getArgument, toString, simplify and evaluateArguments see only
 * the explicit list. simplify rebuilds nested functions bottom-up through the declaration.
 */
package arc.function;

import app.core.Expression;
import app.core.FunctionDeclaration;
import app.core.QuietEvaluator;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import app.core.NullFunction;
import app.core.ServerEndpoint;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class NamedFunction
    implements Expression
{
    private FunctionDeclaration declaration;
    /**
     * May be null: counting, simplify and toString treat that as no arguments, while indexed
     * access throws ArrayIndexOutOfBoundsException(0).
     */
    private List                arguments; 
    
    /**
     * Stored when the context is set to null, so a null context still counts as present and stays
     * distinct from no context.
     */
    private static Object NULL_VALUE = new Object();
    /**
     * Returned by swapContext when no context was set; passing it back removes the thread's
     * context.
     */
    private static Object UNSET = new Object();
    private static ThreadLocal context = new ThreadLocal();

    public NamedFunction(FunctionDeclaration declaration, List arguments)
    {
        this.declaration = declaration;
        this.arguments   = arguments;
    }

    public final String getName()
    {
        return declaration.getName(); 
    }
    
    //  context is a single argument passed in from owner/context
    //  arguments are explicit arguments from the function creator
    public final int getArgumentCount()
    {
        // With a context set and two explicit arguments the count is 3.
        int result = 0;
        if (context.get() != null)
        {
            result++;
        }        
        if (arguments != null)
        {
            result += arguments.size();
        }
        return result;
    }

    public final List evaluateArguments()
        throws XmlDoc.ExInvalidPathSyntax, 
               arc.xml.xpath.ExSyntaxError, 
               XPath.ExInvalid, 
               MalformedURLException
    {
        // Only the explicit list goes to ServerEndpoint.mapAll, so the context is not among the
        // results.
        return (List)ServerEndpoint.mapAll(arguments, new QuietEvaluator(this));
    }
    
    /**
     * Follows the first argument down through nested functions and replaces the first argument at
     * the deepest level, e.g. f(g(x), y) with leaf z becomes f(g(z), y).
     */
    public final void replaceInnermostArgument(Expression newleaf) 
    {
        if (arguments == null)
        {
            return;
        }
        
        // An empty explicit list throws IndexOutOfBoundsException here, unlike a null one.
        final Object first = arguments.get(0);
        if (first == NullFunction.INSTANCE)
        {
            arguments.set(0, newleaf);
        }
        else if (first instanceof NamedFunction)
        {
            ((NamedFunction) first).replaceInnermostArgument(newleaf);
        }
        else
        {
            arguments.set(0, newleaf);
        }
    }

    public final Object evaluateArgument(final int index)
        throws HierarchicalId.ExNotHierarchicalId, 
               XmlDocType.ExInvalid, 
               ExSyntaxError, 
               FunctionErrorException, 
               MissingElementContextException, 
               NamedFunction.InvalidNumberOfArguments, 
               XmlDoc.ExInvalidPathSyntax, 
               XmlDoc.ExParseError, 
               arc.xml.xpath.ExSyntaxError, 
               XPath.ExInvalid, 
               MalformedURLException, 
               ParserConfigurationException, 
               SAXException
    {
        // Index 0 names the context whenever one is set; otherwise it falls through to the
        // explicit list.
        if (index == 0)
        {
            final Object context = this.context.get();
            if (context != null)
            {
                //  return null if the context is set to NULL_VALUE
                if (context == NULL_VALUE) 
                {
                    return null;
                }
                else
                {
                    return context;
                }
            }
        }
        if (arguments == null)
        {
            throw new ArrayIndexOutOfBoundsException(0);
        }
        // A set context shifts indexes down by one: with a context, index 2 reads
        // arguments.get(1); without one it reads arguments.get(2). The chosen argument is
        // evaluated anew on each call.
        return ((Expression)arguments.get(context.get() != null ? index - 1 : index)).evaluate();
    }
    
    public Expression simplify()
        throws NamedFunction.InvalidNumberOfArguments
    {
        // With no arguments there is nothing to reduce, so the same instance is returned.
        if (arguments == null)
        {
            return this;
        }
        List reduced_args = new ArrayList(arguments.size());
        for (Iterator it = arguments.iterator(); it.hasNext();) 
        {
            final Object argument = it.next();
            if (argument instanceof NamedFunction)
            {
                reduced_args.add(((NamedFunction) argument).simplify());
            }
            else
            {
                reduced_args.add(argument);
            }
        }
        // Goes through the declaration's factory with the reduced list whether or not any argument
        // changed.
        return declaration.create(reduced_args);
    }

    /**
     * Indexes only the explicit list; unlike evaluateArgument it ignores the context and does not
     * evaluate.
     */
    protected final Expression getArgument(int n)
    {
        if (arguments == null)
        {
            throw new ArrayIndexOutOfBoundsException(0);
        }
        return (Expression)arguments.get(n);
    }

    public final NamedFunction getNestedFunction(int n)
    {
        Object result = getArgument(n);
        if (result instanceof NamedFunction)
        {
            return (NamedFunction)result;
        }
        // Null when the argument at n is a plain expression rather than a nested function.
        return null;
    }
    
    protected final void checkArgumentCount(int minimum, int maximum)
        throws NamedFunction.InvalidNumberOfArguments
    {
        int intArgumentCount = 0;
        if (context.get() != null)
        {
            intArgumentCount++;
        }
        if (arguments != null)
        {
            intArgumentCount += arguments.size();
        }
        // Bounds are inclusive and the context counts as one: checkArgumentCount(1, 2) with a
        // context and two explicit arguments sees 3 and throws.
        if (intArgumentCount < minimum)
        {
            throw new NamedFunction.InvalidNumberOfArguments(getName(), intArgumentCount, minimum, maximum);
        }
        if (intArgumentCount > maximum)
        {
            throw new NamedFunction.InvalidNumberOfArguments(getName(), intArgumentCount, minimum, maximum);
        }
    }

    //  sets the thread's context and returns the previous one (UNSET if there was none)
    public static Object swapContext(Object newContext)
    {
        final Object previous = context.get();
        // Stored as NULL_VALUE so evaluateArgument(0) can return null while counts still include
        // the context.
        if (newContext == null) 
        {
            context.set(NULL_VALUE);
        } 
        else if (newContext == UNSET) 
        {
            context.remove();
        } 
        else 
        {
            context.set(newContext);
        }
        // Mapping absent to UNSET lets callers restore state by passing the returned value back
        // in; a previous NULL_VALUE is stored again as is.
        return previous == null ? UNSET : previous;
    }

    public String toString()
    {
        if (arguments == null)
        {
            return getName() + "()";
        }
        else
        {
            String result = getName() + "(";
            // Only explicit arguments are printed, never the context.
            for (int i = 0; i < arguments.size(); ++i)
            {
                if (i > 0)
                {
                    result = result + ",";
                }
                result = result + ((Expression)arguments.get(i)).toString();
            }
            result = result + ")";
            return result;
        }
    }

    /**
     * Thrown when a function is called with fewer than minimum or more than maximum arguments.
     */
    public static class InvalidNumberOfArguments extends Exception
    {
        public InvalidNumberOfArguments(String function, int actual, int minimum, int maximum)
        {
            // For example ("f", 3, 1, 2) gives "Function f takes 1 to 2 argument(s), but 3 given";
            // a minimum equal to the maximum prints a single number.
            super("Function " + function + " takes " + (minimum == maximum ? "" + minimum : minimum + " to " + maximum)
                  + " argument(s), but " + actual + " given");
        }
    }
}
