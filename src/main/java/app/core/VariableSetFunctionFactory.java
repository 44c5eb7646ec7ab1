/*
 * Registers the name "variable.set" and builds a VariableSetFunction, whose constructor requires
 * exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class VariableSetFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "variable.set";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new VariableSetFunction(argumentList);
    }
}
