/*
 * Declares the atan function: getName reports "atan", and create builds a new AtanFunction from
 * the argument list, so an arity error surfaces at creation.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AtanFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new AtanFunction(args);
    }

    @Override
    public final String getName() {
        return "atan";
    }
    //endregion
}
