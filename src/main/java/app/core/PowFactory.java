/*
 * Reports the function name pow and builds a new Pow on each call, requiring exactly two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class PowFactory implements FunctionDeclaration {

	PowFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Pow(arguments);
	}

	@Override
	public final String getName() {
		return "pow";
	}
}
