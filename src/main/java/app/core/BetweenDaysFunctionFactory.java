/*
 * Declares the between.days function: getName reports "between.days", and create builds a
 * BetweenDaysFunction from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class BetweenDaysFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new BetweenDaysFunction(args);
    }

    @Override
    public final String getName() {
        return "between.days";
    }
    //endregion
}
