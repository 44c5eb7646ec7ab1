/*
 * Declares the base64.decode.to.bytes function: getName reports that name, and create builds a
 * Base64DecodeBytesFunction from the argument list.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class Base64DecodeBytesFunctionFactory
        implements FunctionDeclaration {

    //region Public Methods
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new Base64DecodeBytesFunction(args);
    }

    @Override
    public final String getName() {
        return "base64.decode.to.bytes";
    }
    //endregion
}
