/*
 * Factory that builds Log10 expressions from parsed argument lists and reports the function name
 * log10.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class Log10Factory implements FunctionDeclaration {
	Log10Factory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Log10(expressions);
	}

	@Override
	public final String getName() {
		return "log10";
	}
}
