/*
 * Reports the function name numbertodate and creates a new NumberToDate on each call, where the
 * one-or-two argument check is applied.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NumberToDateFactory implements FunctionDeclaration {

	NumberToDateFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new NumberToDate(arguments);
	}

	@Override
	public final String getName() {
		return "numbertodate";
	}
}
