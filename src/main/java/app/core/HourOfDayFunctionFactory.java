/*
 * Factory binding the name "hour" to HourOfDayFunction; the zero-or-one argument rule lives in the
 * function's constructor.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class HourOfDayFunctionFactory
implements FunctionDeclaration {
    HourOfDayFunctionFactory() {
    }

    @Override
    public String getName() {
        return "hour";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new HourOfDayFunction(arguments);
    }
}
