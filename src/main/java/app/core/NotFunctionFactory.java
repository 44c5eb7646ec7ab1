/*
 * Declares the function under the name "not" and builds a NotFunction from a parsed argument list,
 * whose constructor checks for exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NotFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "not";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new NotFunction(argumentList);
    }
}
