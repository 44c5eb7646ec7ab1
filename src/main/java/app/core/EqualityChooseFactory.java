/*
 * Supplies the factory behind equalitychoose(): create builds an EqualityChooseFunction over the
 * argument list, and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class EqualityChooseFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects lists of fewer than three arguments with
        // InvalidNumberOfArguments.
        return new EqualityChooseFunction(args);
    }

    @Override
    public final String getName()
    {
        return "equalitychoose";
    }
}
