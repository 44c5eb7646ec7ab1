/*
 * Registers the name "xcount" and builds an XCountFunction, whose constructor accepts one or two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XCountFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "xcount";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new XCountFunction(argumentList);
    }
}
