/*
 * Builds a StringFunction for the name "string"; its constructor allows exactly one argument and
 * may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link StringFunction}
 */
final class StringFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new StringFunction(args);
	}

	@Override
	public String getName() {
		return "string";
	}

}
