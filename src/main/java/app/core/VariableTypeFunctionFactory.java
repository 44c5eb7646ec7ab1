/*
 * Registers the name "variable.type" and creates a VariableTypeFunction from a parsed argument
 * list holding exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class VariableTypeFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "variable.type";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new VariableTypeFunction(argumentList);
    }
}
