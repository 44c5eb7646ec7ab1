/*
 * Declares the function name contains-any and builds a ContainsAnyFunction, which takes exactly
 * two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAnyFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "contains-any";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new ContainsAnyFunction (argumentList);
	}

}
