/*
 * Builds a SqrtFunction2 for the name "sqrt"; its constructor checks for exactly one argument and
 * may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link SqrtFunction2}
 */
final class SqrtFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new SqrtFunction2(args);
	}

	@Override
	public String getName() {
		return "sqrt";
	}

}
