/*
 * Declares the function name asin and builds an AsinFunction from the argument list whenever that
 * name is called.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class AsinFactory implements FunctionDeclaration {
	
	@Override
	public String getName() {
		return "asin";
	}
	@Override
	public Expression create(List argument_list) throws InvalidNumberOfArguments {
		return new AsinFunction (argument_list);
	}
	
}
