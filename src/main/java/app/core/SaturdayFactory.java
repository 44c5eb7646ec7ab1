package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/*-------------------------------------------------------------------------------
|                                SATURDAY FACTORY                                |
-------------------------------------------------------------------------------*/

/**
 * Saturday Factory class
 */
final class SaturdayFactory implements FunctionFactory
{

    /**
     * Returns a new instance of this function
     *
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Function create(final List<Function> args)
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
