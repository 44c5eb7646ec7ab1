/*
 * Declares the ceiling function: getName reports "ceiling", and create builds a CeilingFunction
 * from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class CeilingFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new CeilingFunction(args);
    }

    @Override
    public final String getName() {
        return "ceiling";
    }
    //endregion
}
