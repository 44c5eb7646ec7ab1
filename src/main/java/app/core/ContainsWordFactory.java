/*
 * Declares the function name contains-word and builds a ContainsWordFunction, which takes exactly
 * two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsWordFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains-word";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsWordFunction (argumentList);
	}

}
