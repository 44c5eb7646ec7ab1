package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.Calendar;
import java.util.List;

/*-------------------------------------------------------------------------------
|                              SATURDAY FUNCTION                                |
-------------------------------------------------------------------------------*/

/**
 * The Function class that represents the SATURDAY function.
 */
public final class SaturdayFunction extends NamedFunction
{

    /** Saturday Function Factory instance */
    public static final FunctionDeclaration FACTORY = new SaturdayFactory();

    /**
     * Constructs an instance of a Saturday Function
     */
    public SaturdayFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        // No arguments are accepted, since the result is a constant.
        super(FACTORY, args);

        // Check argument count
        checkArgumentCount(0, 0);
    }

    /**
     * Returns an numeric value representing Saturday.
     */
    @Override
    public final Object evaluate()
    {
        // Calendar.SATURDAY is 7, the value day.of.week returns for a Saturday, so the two can be
        // compared directly.
        return Calendar.SATURDAY;
    }

}
