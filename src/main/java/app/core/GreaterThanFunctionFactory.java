/*
 * Factory registering GreaterThanFunction under the name "gt"; each create call builds a new node,
 * whose constructor enforces exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class GreaterThanFunctionFactory
implements FunctionDeclaration {
    GreaterThanFunctionFactory() {
    }

    @Override
    public String getName() {
        return "gt";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new GreaterThanFunction(arguments);
    }
}
