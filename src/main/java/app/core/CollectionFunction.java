/*
 * Implements a function that evaluates all of its arguments and returns them together as its
 * result.
 */
package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.net.MalformedURLException;
import java.util.List;

public final class CollectionFunction extends NamedFunction 
{
	public static final FunctionDeclaration FACTORY = new CollectionFunctionFactory();

	public CollectionFunction(final List arguments) throws InvalidNumberOfArguments 
	{
		super(CollectionFunction.FACTORY, arguments);
		// At least one argument is required.
		this.checkArgumentCount(1, Integer.MAX_VALUE);
	}

	@Override
	public final Object evaluate() throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid, MalformedURLException
	{
		// Every argument is evaluated on each call.
		return this.evaluateArguments();
	}
}
