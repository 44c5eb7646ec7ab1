/*
 * Registers the name "variable.exists" and builds a VariableExistsFunction from a parsed argument
 * list that holds exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class VariableExistsFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "variable.exists";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new VariableExistsFunction(argumentList);
    }
}
