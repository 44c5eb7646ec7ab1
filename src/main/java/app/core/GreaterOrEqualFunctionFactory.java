package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class GreaterOrEqualFunctionFactory
implements FunctionFactory {
    GreaterOrEqualFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for GreaterOrEqualFunction; create enforces exactly two arguments.
        return "gte";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new GreaterOrEqualFunction(arguments);
    }
}
