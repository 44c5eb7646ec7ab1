/*
 * Builds a SplitFunction for the name "split"; the constructor it calls checks the argument count
 * and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link SplitFunction}
 */
final class SplitFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new SplitFunction(args);
	}

	@Override
	public String getName() {
		return "split";
	}

}
