/*
 * Creates TransformFunction instances from parsed argument lists under the name "transform", and
 * its constructor requires exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/** See function "transform". */
final class TransformFunctionFactory implements FunctionDeclaration {
	@Override
	public final Expression create(final List arguments) throws InvalidNumberOfArguments {
		return new TransformFunction(arguments);
	}


	@Override
	public final String getName() {
		return "transform";
	}
}
