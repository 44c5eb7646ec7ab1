/*
 * Declares the expression function named xexists and builds a new XExistsFunction from each
 * parameter list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XExistsFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XExistsFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xexists";
    }

}
