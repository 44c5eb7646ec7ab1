/*
 * Registers the choose function by name and builds a ChooseFunction from parsed arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ChooseFunctionFactory implements FunctionDeclaration 
{
	@Override
	public final Expression create(final List arguments) throws InvalidNumberOfArguments 
	{
		return new ChooseFunction(arguments);
	}

	@Override
	public final String getName() 
	{
		return "choose";
	}
}
