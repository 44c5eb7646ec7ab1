/*
 * Declares the between function: getName reports "between", and create builds a BetweenFunction
 * from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class BetweenFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new BetweenFunction(args);
    }

    @Override
    public final String getName() {
        return "between";
    }
    //endregion
}
