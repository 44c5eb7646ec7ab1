package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/*-------------------------------------------------------------------------------
|                                SATURDAY FACTORY                                |
-------------------------------------------------------------------------------*/

/**
 * Saturday Factory class
 */
final class SaturdayFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of this function
     *
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        // Any argument makes the constructor throw.
        return new SaturdayFunction(args);
    }

    /**
     * Returns the name of this function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "day.saturday" depend on this exact string.
        return "day.saturday";
    }

}
