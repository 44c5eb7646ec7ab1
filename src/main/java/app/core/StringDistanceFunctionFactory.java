/*
 * Builds a StringDistanceFunction for the name "stringdistance"; its constructor accepts two or
 * three arguments and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link StringDistanceFunction}
 */
final class StringDistanceFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new StringDistanceFunction(args);
	}

	@Override
	public String getName() {
		return "stringdistance";
	}

}
