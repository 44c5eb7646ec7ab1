/*
 * Declares the function name contains and builds a ContainsFunction, which takes exactly two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsFunction (argumentList);
	}

}
