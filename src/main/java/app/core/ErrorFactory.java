/*
 * Supplies the factory behind error(): create builds an ErrorFunction over the argument list, and
 * getName reports that function's name.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class ErrorFactory implements FunctionDeclaration
{
    //---------------------------------------------------------------------------------------------
    // instance creation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        // The ErrorFunction constructor rejects any argument count other than one with
        // InvalidNumberOfArguments.
        return new ErrorFunction(args);
    }

    @Override
    public final String getName()
    {
        return "error";
    }
}
