/*
 * Factory binding the name "null" to NullFunction, building a new node from the given argument
 * list on every create call.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NullFunctionFactory
implements FunctionDeclaration {
    NullFunctionFactory() {
    }

    @Override
    public String getName() {
        return "null";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new NullFunction(arguments);
    }
}
