/*
 * Reports the function name regex-group and builds a new RegexGroup on each call, where exactly
 * three arguments are required.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class RegexGroupFactory implements FunctionDeclaration {

	RegexGroupFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new RegexGroup(arguments);
	}

	@Override
	public final String getName() {
		return "regex-group";
	}
}
