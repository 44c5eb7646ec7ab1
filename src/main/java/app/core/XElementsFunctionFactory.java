/*
 * Declares the expression function named xelements. create builds an XElementValueFunction from
 * each parameter list and passes on any InvalidNumberOfArguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XElementsFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XElementValueFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xelements";
    }

}
