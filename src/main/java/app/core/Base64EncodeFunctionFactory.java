/*
 * Declares the base64.encode function: getName reports "base64.encode", and create builds a
 * Base64EncodeFunction from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class Base64EncodeFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new Base64EncodeFunction(args);
    }

    @Override
    public final String getName() {
        return "base64.encode";
    }
    //endregion
}
