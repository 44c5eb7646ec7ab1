/*
 * Declares the function named isdate and builds an IsDateFunction from its argument expressions,
 * which checks their count on construction.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IsDateFactory implements FunctionDeclaration
{

    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        return new IsDateFunction(args);
    }

    @Override
    public final String getName()
    {
        return "isdate";
    }

}
