/*
 * Registers the name "value.to.match" and creates a ValueToMatchFunction, whose constructor
 * requires an empty argument list.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ValueToMatchFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "value.to.match";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new ValueToMatchFunction(argumentList);
    }
}
