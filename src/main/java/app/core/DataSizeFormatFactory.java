/*
 * Declares the function name data.size.format and builds a DataSizeFormatFunction, which takes one
 * to three arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DataSizeFormatFactory implements FunctionDeclaration {
	
	@Override
	public String getName() {
		return "data.size.format";
	}
	@Override
	public Expression create(List argument_list) throws InvalidNumberOfArguments {
		return new DataSizeFormatFunction (argument_list);
	}
}
