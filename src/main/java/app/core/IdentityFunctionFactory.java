package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IdentityFunctionFactory
implements FunctionFactory {
    IdentityFunctionFactory() {
    }

    @Override
    public String getName() {
        // Expression name for IdentityFunction; create enforces exactly one argument.
        return "identity";
    }

    @Override
    public Function2 create(List<Function2> arguments)
    throws InvalidNumberOfArguments {
        return new IdentityFunction(arguments);
    }
}
