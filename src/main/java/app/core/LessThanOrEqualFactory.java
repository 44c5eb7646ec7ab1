/*
 * Factory that creates LessThanOrEqual expressions from argument lists and reports the function
 * name lte.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class LessThanOrEqualFactory implements FunctionDeclaration {
	LessThanOrEqualFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new LessThanOrEqual(expressions);
	}

	@Override
	public final String getName() {
		return "lte";
	}
}
