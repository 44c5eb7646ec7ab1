package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/*-------------------------------------------------------------------------------
|                                SUNDAY FACTORY                                |
-------------------------------------------------------------------------------*/

/**
 * Sunday Factory class
 */
final class SundayFactory implements FunctionDeclaration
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
        return new SundayFunction(args);
    }

    /**
     * Returns the name of this function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "day.sunday" depend on this exact string.
        return "day.sunday";
    }

}
