package app.core;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Base class for functions of two arguments whose nested functions may be combined when simplified.
 */
public abstract class BinaryFunction extends NamedFunction
{
    //---------------------------------------------------------------------------------------------
    // constructor and destructor
    //---------------------------------------------------------------------------------------------

    public BinaryFunction(FunctionDeclaration factory, List args)
    {
        super(factory, args);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression simplify()
        throws NamedFunction.InvalidNumberOfArguments
    {
    // combine() sees the nested functions of the base simplification's result, not those of this
    // instance.
    Expression simplified = super.simplify();

        if (simplified instanceof NamedFunction)
            {
            final NamedFunction function = (NamedFunction)simplified;
            final NamedFunction a = function.getNestedFunction(0);
            final NamedFunction b = function.getNestedFunction(1);

            // Combining needs both of the first two arguments to be named functions; otherwise the
            // base result stands.
            if ((a == null) || (b == null))
                return simplified;

            // combine will return a non-null result if the nested functions could be
            // simplified.
            simplified = combine(a, b);
            if (simplified == null)
                return function;
            return simplified;
            }

        return simplified;
    }

    /*
     * Return null to preserve the original function.
     */
    protected abstract Expression combine(NamedFunction a, NamedFunction b);
}
