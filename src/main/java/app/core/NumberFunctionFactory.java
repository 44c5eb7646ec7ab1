/*
 * Factory binding the name "number" to NumberFunction; the one-argument rule is enforced in the
 * constructor it calls.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NumberFunctionFactory
implements FunctionDeclaration {
    NumberFunctionFactory() {
    }

    @Override
    public String getName() {
        return "number";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new NumberFunction(arguments);
    }
}
