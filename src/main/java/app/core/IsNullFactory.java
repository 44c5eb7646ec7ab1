package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Isnull factory class.
 */
final class IsNullFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of a Isnull Function
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        // An argument count other than one is rejected here, by the constructor.
        return new IsNullFunction(args);
    }

    /**
     * Returns the name of the Isnull Function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "isnull" depend on this exact string.
        return "isnull";
    }

}
