package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Builds XNodeFunction objects under the function name xnode.
 */
final class XNodeFunctionFactory implements FunctionFactory {
    
    @Override
    public final Function create(List parameters) throws InvalidNumberOfArguments {
        return new XNodeFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xnode";
    }

}
