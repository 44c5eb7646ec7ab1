package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Length factory class.
 */
final class LengthFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of a Length Function.
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        // An argument count other than one is rejected here, by the constructor.
        return new LengthFunction(args);
    }

    /**
     * Returns the name of the Length Function.
     */
    @Override
    public final String getName()
    {
        // Expressions that call "length" depend on this exact string.
        return "length";
    }

}
