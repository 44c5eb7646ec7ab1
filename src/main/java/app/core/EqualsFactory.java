/*
 * Supplies the factory behind equals(): create builds an EqualsFunction over the argument list,
 * and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class EqualsFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The list constructor rejects any argument count other than two with
        // InvalidNumberOfArguments.
        return new EqualsFunction(args);
    }

    @Override
    public final String getName()
    {
        return "equals";
    }
}
