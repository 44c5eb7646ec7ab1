package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.Calendar;
import java.util.List;

/*-------------------------------------------------------------------------------
|                              SUNDAY FUNCTION                                  |
-------------------------------------------------------------------------------*/

/**
 * The Function class that represents the SUNDAY function.
 */
public final class SundayFunction extends NamedFunction
{

    /** Sunday Function Factory instance */
    public static final FunctionDeclaration FACTORY = new SundayFactory();

    /**
     * Constructs an instance of a Sunday Function
     */
    public SundayFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        // No arguments are accepted, since the result is a constant.
        super(FACTORY, args);

        // Check argument count
        checkArgumentCount(0, 0);
    }

    /**
     * Returns an numeric value representing Sunday.
     */
    @Override
    public final Object evaluate()
    {
        // Calendar.SUNDAY is 1, the value day.of.week returns for a Sunday, so the two can be
        // compared directly.
        return Calendar.SUNDAY;
    }

}
