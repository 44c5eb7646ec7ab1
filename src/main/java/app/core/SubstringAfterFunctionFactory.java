/*
 * Builds a SubstringAfterFunction for the name "substring-after"; its constructor allows exactly
 * two arguments and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link SubstringAfterFunction}
 */
final class SubstringAfterFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new SubstringAfterFunction(args);
	}

	@Override
	public String getName() {
		return "substring-after";
	}

}
