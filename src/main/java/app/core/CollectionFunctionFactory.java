/*
 * Registers the collection function by name and builds a CollectionFunction from parsed arguments.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CollectionFunctionFactory implements FunctionDeclaration 
{
	@Override
	public final Expression create(final List arguments) throws InvalidNumberOfArguments 
	{
		return new CollectionFunction(arguments);
	}

	@Override
	public final String getName() 
	{
		return "collection";
	}
}
