package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class HourOfDayFunctionFactory
implements FunctionFactory {
    HourOfDayFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for HourOfDayFunction; create accepts zero or one argument.
        return "hour";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new HourOfDayFunction(arguments);
    }
}
