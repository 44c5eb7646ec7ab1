package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Builds XNodesFunction objects under the function name xnodes.
 */
final class XNodesFunctionFactory implements FunctionFactory {
    
    @Override
    public final Function create(List parameters) throws InvalidNumberOfArguments {
        return new XNodesFunction(parameters);
    }
    
    @Override
    public final String getName() {
        return "xnodes";
    }

}
