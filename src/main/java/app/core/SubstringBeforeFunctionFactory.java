/*
 * Builds a SubstringBeforeFunction for the name "substring-before"; its constructor allows exactly
 * two arguments and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link SubstringBeforeFunction}
 */
final class SubstringBeforeFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new SubstringBeforeFunction(args);
	}

	@Override
	public String getName() {
		return "substring-before";
	}

}
