/*
 * Declares the function name contains-any-words and builds a ContainsAnyWordsFunction, which takes
 * exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAnyWordsFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains-any-words";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsAnyWordsFunction (argumentList);
	}

}
