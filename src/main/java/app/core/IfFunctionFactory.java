package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IfFunctionFactory
implements FunctionFactory {
    IfFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for IfFunction; create enforces exactly three arguments.
        return "if";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new IfFunction(arguments);
    }
}
