/*
 * Factory binding the name "hex.string.to.bytes" to HexStringToBytesFunction, creating a fresh
 * node from the argument list on each create call.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class HexStringToBytesFunctionFactory
implements FunctionDeclaration {
    HexStringToBytesFunctionFactory() {
    }

    @Override
    public String getName() {
        return "hex.string.to.bytes";
    }

    @Override
    public Expression create(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        return new HexStringToBytesFunction(arguments);
    }
}
