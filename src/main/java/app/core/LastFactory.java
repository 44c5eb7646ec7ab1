package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Last factory class.
 */
final class LastFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of a Last Function.
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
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
