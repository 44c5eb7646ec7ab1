/*
 * Supplies the factory behind date(): create builds a DateFunction over the given argument list,
 * and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DateFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The DateFunction constructor rejects any argument count other than one with
        // InvalidNumberOfArguments.
        return new DateFunction(args);
    }

    @Override
    public final String getName()
    {
        return "date";
    }
}
