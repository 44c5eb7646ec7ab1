package app.core;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Factory that builds Lowercase expressions from parsed argument lists and reports the function
 * name lowercase.
 */
final class LowercaseFactory implements FunctionDeclaration {
	LowercaseFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Lowercase(expressions);
	}

	@Override
	public final String getName() {
		return "lowercase";
	}
}
