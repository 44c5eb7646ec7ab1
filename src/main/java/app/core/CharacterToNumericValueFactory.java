/*
 * Reports the function name character-to-numeric-value and builds a new CharacterToNumericValue on
 * each call, so the one-argument check runs at creation.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CharacterToNumericValueFactory implements FunctionDeclaration {

	CharacterToNumericValueFactory(){
	}

	@Override
	public final Expression create(List<Expression> arguments)
		throws 	InvalidNumberOfArguments
	{
		return new CharacterToNumericValue(arguments);
	}

	@Override
	public final String getName() {
		return "character-to-numeric-value";
	}
}
