/*
 * Factory binding the name "if" to IfFunction; the three-argument check happens when the function
 * is constructed.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class IfFunctionFactory
implements FunctionDeclaration {
    IfFunctionFactory() {
    }

    @Override
    public String getName() {
        return "if";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new IfFunction(arguments);
    }
}
