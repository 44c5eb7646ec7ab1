package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NullFunctionFactory
implements FunctionFactory {
    NullFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name under which create builds a NullFunction from the parsed arguments.
        return "null";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new NullFunction(arguments);
    }
}
