package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NumberFunctionFactory
implements FunctionFactory {
    NumberFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for NumberFunction; create enforces exactly one argument.
        return "number";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new NumberFunction(arguments);
    }
}
