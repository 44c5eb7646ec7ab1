/*
 * Declares the function under the name "acos" and builds an AcosFunction from the parsed argument
 * list; that constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AcosFunctionFactory implements FunctionDeclaration {
    @Override
    public final Expression create(List list) throws NamedFunction.InvalidNumberOfArguments {
        return new AcosFunction(list);
    }

    @Override
    public final String getName() {
        return "acos";
    }
}
