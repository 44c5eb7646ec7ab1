/*
 * Declares the average function: getName reports "average", and create wraps the given argument
 * list in a new AverageFunction.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AverageFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new AverageFunction(args);
    }

    @Override
    public final String getName() {
        return "average";
    }
    //endregion
}
