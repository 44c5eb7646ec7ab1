/*
 * Reports the function name sort and builds a new Sort on each call, accepting one or more
 * arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class SortFactory implements FunctionDeclaration {

	SortFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Sort(arguments);
	}

	@Override
	public final String getName() {
		return "sort";
	}
}
