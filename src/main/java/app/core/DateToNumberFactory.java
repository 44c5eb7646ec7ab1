/*
 * Supplies the factory behind datetonumber(): create builds a DateToNumberFunction over the
 * argument list, and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DateToNumberFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects any argument count other than one with InvalidNumberOfArguments.
        return new DateToNumberFunction(args);
    }

    @Override
    public final String getName()
    {
        return "datetonumber";
    }
}
