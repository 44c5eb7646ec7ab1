/*
 * Registers the name "variable.get" and creates a VariableGetFunction, which accepts one or two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class VariableGetFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "variable.get";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new VariableGetFunction(argumentList);
    }
}
