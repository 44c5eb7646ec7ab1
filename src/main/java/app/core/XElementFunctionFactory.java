package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates a new {@link XElementFunction}
 */
final class XElementFunctionFactory implements FunctionFactory {

	@Override
	public Function2 create(List args) throws InvalidNumberOfArguments {
		return new XElementFunction(args);
	}

	@Override
	public String getName() {
		// Name under which expressions call this function, matching the class syntax.
		return "xelement";
	}

}
