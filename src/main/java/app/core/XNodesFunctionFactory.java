/*
 * Declares the expression function named xnodes and builds a new XNodesFunction from each
 * parameter list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XNodesFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XNodesFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xnodes";
    }

}
