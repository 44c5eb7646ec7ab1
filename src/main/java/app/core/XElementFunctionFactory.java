/*
 * Builds an XElementFunction for the name "xelement"; its constructor accepts one or two arguments
 * and may throw.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link XElementFunction}
 */
final class XElementFunctionFactory implements FunctionDeclaration {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new XElementFunction(args);
	}

	@Override
	public String getName() {
		return "xelement";
	}

}
