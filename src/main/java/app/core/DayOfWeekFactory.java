package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/*-------------------------------------------------------------------------------
|                                DAY OF WEEK FACTORY                            |
-------------------------------------------------------------------------------*/

/**
 * Day Of Week Factory class
 */
final class DayOfWeekFactory implements FunctionDeclaration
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
        // An argument count other than zero or one is rejected here, by the constructor.
        return new DayOfWeekFunction(args);
    }

    /**
     * Returns the name of this function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "day.of.week" depend on this exact string.
        return "day.of.week";
    }

}
