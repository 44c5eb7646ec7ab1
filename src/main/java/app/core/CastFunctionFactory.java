/*
 * Declares the cast function: getName reports "cast", and create builds a two-argument
 * CastFunction from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class CastFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new CastFunction(args);
    }

    @Override
    public final String getName() {
        return "cast";
    }
    //endregion
}
