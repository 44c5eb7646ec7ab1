/*
 * Factory that builds Extension expressions from parsed argument lists and reports the function
 * name extension.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class ExtensionFactory implements FunctionDeclaration {
	ExtensionFactory() {}

	@Override
	public final Expression create(List expressions) throws NamedFunction.InvalidNumberOfArguments {
		return new Extension(expressions);
	}

	@Override
	public final String getName() {
		return "extension";
	}
}
