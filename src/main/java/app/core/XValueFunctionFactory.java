/*
 * Declares the expression function named xvalue and builds a new XValueFunction from each
 * parameter list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XValueFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XValueFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xvalue";
    }

}
