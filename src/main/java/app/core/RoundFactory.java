/*
 * Reports the function name round and builds a new Round on each call, accepting one or two
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class RoundFactory implements FunctionDeclaration {

	RoundFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Round(arguments);
	}

	@Override
	public final String getName() {
		return "round";
	}
}
