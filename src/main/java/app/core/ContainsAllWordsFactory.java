/*
 * Declares the function name contains-all-words and builds a ContainsAllWordsFunction, which takes
 * exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAllWordsFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains-all-words";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsAllWordsFunction (argumentList);
	}

}
