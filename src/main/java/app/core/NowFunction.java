/*
 * A function with no arguments that returns the current date from TimeUtil.currentDate, wrapped in
 * a ZonedDate. Each evaluation reads the clock again rather than reusing an earlier value.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class NowFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new NowFunctionFactory();

    public NowFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(0,0);
    }

    public NowFunction() {
        super(FACTORY, null);
    }

    @Override
    public final Object evaluate() {
        return new ZonedDate(TimeUtil.currentDate());
    }

}
