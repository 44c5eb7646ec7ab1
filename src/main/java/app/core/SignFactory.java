/*
 * Reports the function name sign and builds a new Sign on each call, requiring exactly one
 * argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class SignFactory implements FunctionDeclaration {

	SignFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new Sign(arguments);
	}

	@Override
	public final String getName() {
		return "sign";
	}
}
