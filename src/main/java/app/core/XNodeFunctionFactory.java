/*
 * Declares the expression function named xnode and builds a new XNodeFunction from each parameter
 * list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XNodeFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XNodeFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xnode";
    }

}
