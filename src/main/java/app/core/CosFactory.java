/*
 * Declares the function name cos and builds a CosFunction, which takes exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CosFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "cos";
	}

	@Override
	public Expression create(List argumentList) throws InvalidNumberOfArguments {
		return new CosFunction (argumentList);
	}

}
