/*
 * Reports the function name sin and builds a new Sin on each call, requiring exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class SinFactory implements FunctionDeclaration {

	SinFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Sin(arguments);
	}

	@Override
	public final String getName() {
		return "sin";
	}
}
