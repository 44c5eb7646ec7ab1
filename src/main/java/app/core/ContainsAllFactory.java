/*
 * Declares the function name contains-all and builds a ContainsAllFunction, whose constructor
 * rejects any call without exactly two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAllFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains-all";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsAllFunction (argumentList);
	}

}
