package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Last factory class.
 */
final class LastFactory implements FunctionFactory
{

    /**
     * Returns a new instance of a Last Function.
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Function create(final List<Function> args)
            throws InvalidNumberOfArguments
    {
        // Zero arguments are rejected here, by the constructor.
        return new LastFunction(args);
    }

    /**
     * Returns the name of the Last Function.
     */
    @Override
    public final String getName()
    {
        // Expressions that call "last" depend on this exact string.
        return "last";
    }

}
