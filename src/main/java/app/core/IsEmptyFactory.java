/*
 * Declares the function named isempty and builds an IsEmptyFunction from its argument expressions,
 * which checks their count on construction.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IsEmptyFactory implements FunctionDeclaration
{

    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        return new IsEmptyFunction(args);
    }

    @Override
    public final String getName()
    {
        return "isempty";
    }

}
