/*
 * Builds a SubstringFunction for the name "substring"; its constructor accepts two or three
 * arguments and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link SubstringFunction}
 */
final class SubstringFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new SubstringFunction(args);
	}

	@Override
	public String getName() {
		return "substring";
	}

}
