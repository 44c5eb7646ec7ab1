/*
 * Supplies the factory behind datetoage(): create builds a DateToAgeFunction over the argument
 * list, and getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DateToAgeFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The constructor rejects any argument count other than two with InvalidNumberOfArguments.
        return new DateToAgeFunction(args);
    }

    @Override
    public final String getName()
    {
        return "datetoage";
    }
}
