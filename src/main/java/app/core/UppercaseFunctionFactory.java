/*
 * Registers the name "uppercase" and builds an UppercaseFunction from a parsed argument list,
 * which must hold exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class UppercaseFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "uppercase";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new UppercaseFunction(argumentList);
    }
}
