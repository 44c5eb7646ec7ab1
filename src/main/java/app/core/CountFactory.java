/*
 * Declares the function name count and builds a CountFunction, which takes exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CountFactory implements FunctionDeclaration {

	@Override
	public String getName() {
		return "count";
	}

	@Override
	public Expression create(List argument_list) throws InvalidNumberOfArguments {
		return new CountFunction (argument_list);
	}

}
