/*
 * A function with no arguments that returns MatchAndTransform.currentMatch(). Its result therefore
 * depends on state held outside the expression.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class ValueToMatchFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new ValueToMatchFunctionFactory();

    public ValueToMatchFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(0,0);
    }

    @Override
    public final Object evaluate() {
        return MatchAndTransform.currentMatch();
    }
}
