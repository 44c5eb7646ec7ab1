/*
 * Reports the function name replace and builds a new Replace on each call, requiring exactly three
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ReplaceFactory implements FunctionDeclaration {

	ReplaceFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Replace(arguments);
	}

	@Override
	public final String getName() {
		return "replace";
	}
}
