/*
 * Supplies the factory behind dateparse(): create builds a DateParseFunction over the argument
 * list, and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DateParseFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor accepts any argument count from one upwards; an empty list fails with
        // InvalidNumberOfArguments.
        return new DateParseFunction(args);
    }

    @Override
    public final String getName()
    {
        return "dateparse";
    }
}
