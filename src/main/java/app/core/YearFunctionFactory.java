package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Builds YearFunction objects under the function name year.
 */
final class YearFunctionFactory implements FunctionFactory {
    
    @Override
    public final Function create(List parameters) throws InvalidNumberOfArguments {
        return new YearFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "year";
    }

}
