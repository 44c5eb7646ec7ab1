package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Thursday Function class.
 */
public final class ThursdayFunction extends NamedFunction
{

    /** Thursday Function Factory instance */
    public static final FunctionDeclaration FACTORY = new ThursdayFunctionFactory();

    /**
     * Constructs an instance of a Thursday Function
     * @throws InvalidNumberOfArguments
     */
    public ThursdayFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        // No arguments are accepted, since the result is a constant.
        checkArgumentCount(0,  0);
    }

    /**
     * Returns a numeric date representation where 5 represents Thursday.
     */
    @Override
    public final Object evaluate()
    {
        // The literal 5 equals Calendar.THURSDAY, so it matches what day.of.week returns for a
        // Thursday.
        return 5;
    }

}
