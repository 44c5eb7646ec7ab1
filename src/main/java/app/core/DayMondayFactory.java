/*
 * Supplies the factory behind day.monday(): create builds a DayMondayFunction, and getName reports
 * that function's dotted name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DayMondayFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects any non-empty argument list with InvalidNumberOfArguments.
        return new DayMondayFunction(args);
    }

    @Override
    public final String getName()
    {
        return "day.monday";
    }
}
