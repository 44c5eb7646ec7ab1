/*
 * Builds a StartsWithFunction for the name "starts-with"; its constructor allows exactly two
 * arguments and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link StartsWithFunction}
 */
final class StartsWithFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new StartsWithFunction(args);
	}

	@Override
	public String getName() {
		return "starts-with";
	}

}
