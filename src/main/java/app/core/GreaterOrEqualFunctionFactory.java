/*
 * Factory registering GreaterOrEqualFunction under the name "gte"; create passes the argument list
 * through, so the two-argument check happens in the constructor.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class GreaterOrEqualFunctionFactory
implements FunctionDeclaration {
    GreaterOrEqualFunctionFactory() {
    }

    @Override
    public String getName() {
        return "gte";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new GreaterOrEqualFunction(arguments);
    }
}
