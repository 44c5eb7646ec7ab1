/*
 * Creates SubtractFunction instances from parsed argument lists and reports "subtract" as the
 * name. A wrong argument count surfaces as InvalidNumberOfArguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/** See function "subtract". */
final class SubtractFunctionFactory implements FunctionDeclaration {
	@Override
	public final Expression create(final List arguments) throws InvalidNumberOfArguments {
		return new SubtractFunction(arguments);
	}


	@Override
	public final String getName() {
		return "subtract";
	}
}
