/*
 * Declares the expression function named xvalues and builds a new XValuesFunction from each
 * parameter list it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XValuesFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XValuesFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xvalues";
    }

}
