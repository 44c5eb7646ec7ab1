/*
 * Factory that builds Log expressions from parsed argument lists and reports the function name
 * log.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class LogFactory implements FunctionDeclaration {
	LogFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Log(expressions);
	}

	@Override
	public final String getName() {
		return "log";
	}
}
