/*
 * Factory that builds Floor expressions from parsed argument lists and reports the function name
 * floor.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class FloorFactory implements FunctionDeclaration {
	FloorFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Floor(expressions);
	}

	@Override
	public final String getName() {
		return "floor";
	}
}
