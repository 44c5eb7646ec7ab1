/*
 * Reports as a Boolean whether VariableScope.getCurrent() currently yields a scope. The variable
 * functions return null or false in the case where it does not.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class VariablesAvailableFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new VariablesAvailableFunctionFactory();

    public VariablesAvailableFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,1);
    }

    @Override
    public final Object evaluate() {
        return VariableScope.getCurrent() == null ? Boolean.FALSE : Boolean.TRUE;
    }

}
