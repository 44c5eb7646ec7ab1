/*
 * Reports the function name or and builds a new Or on each call, enforcing at least two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class OrFactory implements FunctionDeclaration {

	OrFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Or(arguments);
	}

	@Override
	public final String getName() {
		return "or";
	}
}
