package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class GreaterThanFunctionFactory
implements FunctionFactory {
    GreaterThanFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for GreaterThanFunction; create enforces exactly two arguments.
        return "gt";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new GreaterThanFunction(arguments);
    }
}
