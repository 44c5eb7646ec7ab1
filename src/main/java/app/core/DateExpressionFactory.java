/*
 * Declares the function name dateexpression and builds a DateExpressionFunction, which takes one
 * or two arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DateExpressionFactory implements FunctionDeclaration {
	
	@Override
	public String getName() {
		return "dateexpression";
	}
	@Override
	public Expression create(List p_argument_list) throws InvalidNumberOfArguments {
		return new DateExpressionFunction (p_argument_list);
	}
}
