/*
 * Factory that builds Filter expressions from parsed argument lists and reports the function name
 * filter.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class FilterFactory implements FunctionDeclaration {
	FilterFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Filter(expressions);
	}

	@Override
	public final String getName() {
		return "filter";
	}
}
