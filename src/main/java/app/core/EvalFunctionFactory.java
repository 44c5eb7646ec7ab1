package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class EvalFunctionFactory
implements FunctionFactory {
    EvalFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expressions call EvalFunction under this name, with exactly one argument.
        return "function";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new EvalFunction(arguments);
    }
}
