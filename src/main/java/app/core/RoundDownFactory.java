/*
 * Reports the function name rounddown and builds a new RoundDown on each call, accepting one or
 * two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class RoundDownFactory implements FunctionDeclaration {

	RoundDownFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new RoundDown(arguments);
	}

	@Override
	public final String getName() {
		return "rounddown";
	}
}
