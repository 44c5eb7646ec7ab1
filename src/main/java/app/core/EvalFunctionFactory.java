/*
 * Factory binding the name "function" to EvalFunction, building a new node from the parsed
 * argument list on each create call.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class EvalFunctionFactory
implements FunctionDeclaration {
    EvalFunctionFactory() {
    }

    @Override
    public String getName() {
        return "function";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new EvalFunction(arguments);
    }
}
