/*
 * Declares the expression function named year and builds a new YearFunction from each parameter
 * list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class YearFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new YearFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "year";
    }

}
