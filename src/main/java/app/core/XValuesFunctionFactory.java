package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Builds XValuesFunction objects under the function name xvalues.
 */
final class XValuesFunctionFactory implements FunctionFactory {
    
    @Override
    public final Function create(List parameters) throws InvalidNumberOfArguments {
        return new XValuesFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xvalues";
    }

}
