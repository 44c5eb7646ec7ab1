/*
 * Declares the boolean function: getName reports "boolean", and create builds a BooleanFunction
 * from the given argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class BooleanFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new BooleanFunction(args);
    }

    @Override
    public final String getName() {
        return "boolean";
    }
    //endregion
}
