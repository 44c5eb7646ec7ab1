/*
 * Supplies the factory behind day.friday(): create builds a DayFridayFunction, and getName reports
 * that function's dotted name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DayFridayFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects any non-empty argument list with InvalidNumberOfArguments.
        return new DayFridayFunction(args);
    }

    @Override
    public final String getName()
    {
        return "day.friday";
    }
}
