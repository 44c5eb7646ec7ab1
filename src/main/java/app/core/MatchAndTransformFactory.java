/*
 * Factory that builds MatchAndTransform expressions from argument lists and reports the function
 * name match.and.transform.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class MatchAndTransformFactory implements FunctionDeclaration {
	MatchAndTransformFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new MatchAndTransform(expressions);
	}

	@Override
	public final String getName() {
		return "match.and.transform";
	}
}
