/*
 * Factory that builds EscapeUri expressions from parsed argument lists and reports the function
 * name escape-uri.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class EscapeUriFactory implements FunctionDeclaration {
	EscapeUriFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new EscapeUri(expressions);
	}

	@Override
	public final String getName() {
		return "escape-uri";
	}
}
