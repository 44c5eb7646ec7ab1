package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Maps the name "trim" to TrimFunction, which enforces one argument.
 */
final class TrimFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "trim";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new TrimFunction(argumentList);
    }
}
