/*
 * Registers the name "xattribute" and builds an XAttributeFunction, which accepts one or two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XAttributeFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "xattribute";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new XAttributeFunction(argumentList);
    }
}
