/*
 * A function with no arguments that always evaluates to null.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class NullFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new NullFunctionFactory();
    /**
     * This line is declared after FACTORY so that the constructor sees FACTORY already
     * initialized; swapping the two lines would pass null.
     */
    public static final NullFunction INSTANCE = new NullFunction();

    public NullFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(0,0);
    }

    public NullFunction() {
        super(FACTORY, null);
    }

    @Override
    public final Object evaluate() {
        return null;
    }

}
