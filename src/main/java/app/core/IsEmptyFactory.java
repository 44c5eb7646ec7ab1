package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates isempty functions taking exactly one argument.
 */
final class IsEmptyFactory implements FunctionFactory
{

    @Override
    public final Function create(final List<Function> args)
            throws InvalidNumberOfArguments
    {
        return new IsEmptyFunction(args);
    }

    @Override
    public final String getName()
    {
        // Expressions depend on this exact name.
        return "isempty";
    }

}
