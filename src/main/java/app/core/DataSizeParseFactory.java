/*
 * Declares the function name data.size.parse and builds a DataSizeParseFunction, which takes
 * exactly one argument.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DataSizeParseFactory implements FunctionDeclaration {
	
	@Override
	public String getName() {
		return "data.size.parse";
	}
	@Override
	public Expression create(List argument_list) throws InvalidNumberOfArguments {
		return new DataSizeParseFunction (argument_list);
	}
}
