/*
 * Declares the expression function named xml and builds a new XmlFunction from each parameter list
 * it is given.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class XmlFunctionFactory implements FunctionDeclaration {
    
    @Override
    public final Expression create(List parameters) throws InvalidNumberOfArguments {
        return new XmlFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xml";
    }

}
