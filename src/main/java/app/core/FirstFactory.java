/*
 * Factory that builds First expressions from parsed argument lists and reports the function name
 * first.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class FirstFactory implements FunctionDeclaration {
	FirstFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new First(expressions);
	}

	@Override
	public final String getName() {
		return "first";
	}
}
