/*
 * Supplies the factory behind dateformat(): create wraps the argument list in a
 * DateFormatFunction, and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DateFormatFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects lists shorter than one or longer than three with
        // InvalidNumberOfArguments.
        return new DateFormatFunction(args);
    }

    @Override
    public final String getName()
    {
        return "dateformat";
    }
}
