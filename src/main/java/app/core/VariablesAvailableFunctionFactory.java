/*
 * Registers the name "variables.available" and builds a VariablesAvailableFunction, whose
 * constructor checks that exactly one argument is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class VariablesAvailableFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "variables.available";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new VariablesAvailableFunction(argumentList);
    }
}
