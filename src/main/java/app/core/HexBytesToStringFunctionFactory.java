/*
 * Factory binding the name "hex.bytes.to.string" to HexBytesToStringFunction; the one-argument
 * rule is checked by the function's constructor, not here.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class HexBytesToStringFunctionFactory
implements FunctionDeclaration {
    HexBytesToStringFunctionFactory() {
    }

    @Override
    public String getName() {
        return "hex.bytes.to.string";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new HexBytesToStringFunction(arguments);
    }
}
