/*
 * Builds a StringFormatFunction for the name "string.format"; its constructor requires at least
 * one argument, the pattern.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link StringFormatFunction}
 */
final class StringFormatFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new StringFormatFunction(args);
	}

	@Override
	public String getName() {
		return "string.format";
	}

}
