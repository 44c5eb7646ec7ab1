package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Join factory class.
 */
final class JoinFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of a Join Function
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        // An argument count outside one to three is rejected here, by the constructor.
        return new JoinFunction(args);
    }

    /**
     * Returns the name of the Join Function
     */
    @Override
    public final String getName()
    {
        // Expressions that call "join" depend on this exact string.
        return "join";
    }

}
