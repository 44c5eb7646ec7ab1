/*
 * Supplies the factory behind day(): create builds a DayFunction over the argument list, and
 * getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DayFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The DayFunction constructor rejects any argument count other than one with
        // InvalidNumberOfArguments.
        return new DayFunction(args);
    }

    @Override
    public final String getName()
    {
        return "day";
    }
}
