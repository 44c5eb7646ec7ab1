package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Builds XValueFunction objects under the function name xvalue.
 */
final class XValueFunctionFactory implements FunctionFactory {
    
    @Override
    public final Function create(List parameters) throws InvalidNumberOfArguments {
        return new XValueFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xvalue";
    }

}
