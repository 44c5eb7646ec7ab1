package app.core;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Maps the name "select" to SelectFunction, which takes a list and a condition.
 */
final class SelectFunctionFactory implements FunctionDeclaration {

	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new SelectFunction(arguments);
	}

	@Override
	public final String getName() {
		return "select";
	}
}
