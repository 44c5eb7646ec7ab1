/*
 * Declares the function under the name "any" and builds an AnyFunction, whose constructor requires
 * exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AnyFunctionFactory implements FunctionDeclaration {
    @Override
    public final Expression create(List list) throws NamedFunction.InvalidNumberOfArguments {
        return new AnyFunction(list);
    }

    @Override
    public final String getName() {
        return "any";
    }
}
