/*
 * Registers the name "xattributes" and creates an XAttributesFunction from a parsed list of one or
 * two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XAttributesFunctionFactory implements FunctionDeclaration {

    @Override
    public final String getName() {
        return "xattributes";
    }

    @Override
    public final Expression create(List argumentList) throws InvalidNumberOfArguments {
        return new XAttributesFunction(argumentList);
    }
}
