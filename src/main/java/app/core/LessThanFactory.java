package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * "Less-than" factory class.
 */
final class LessThanFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of a "less-than" Function
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        // An argument count other than two is rejected here, by the constructor.
        return new LessThanFunction(args);
    }

    /**
     * Returns the name of the "less-than" Function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "lt" depend on this exact string.
        return "lt";
    }

}
