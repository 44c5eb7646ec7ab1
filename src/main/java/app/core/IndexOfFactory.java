package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * IndexOf factory class.
 */
final class IndexOfFactory implements FunctionDeclaration
{

    /**
     * Returns a new instance of an IndexOf Function.
     * @throws InvalidNumberOfArguments
     */
    @Override
    public final Expression create(final List<Expression> args)
            throws InvalidNumberOfArguments
    {
        return new IndexOfFunction(args);
    }

    /**
     * Returns the name of the IndexOf Function.
     */
    @Override
    public final String getName()
    {
        // Hyphenated, unlike the dotted day names; expressions depend on this exact spelling.
        return "index-of";
    }

}
