/*
 * Registers the name "now" and creates a NowFunction from a parsed argument list; its constructor
 * rejects any arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NowFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "now";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new NowFunction(argumentList);
    }
}
