/*
 * Factory binding the name "identity" to IdentityFunction, always using the argument-list
 * constructor so that parsed calls need exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IdentityFunctionFactory
implements FunctionDeclaration {
    IdentityFunctionFactory() {
    }

    @Override
    public String getName() {
        return "identity";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new IdentityFunction(arguments);
    }
}
