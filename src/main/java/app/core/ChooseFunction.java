/*
 * Evaluates argument pairs of condition and value in order and returns the value of the first
 * condition that is true. A trailing odd argument serves as the default, and null is returned when
 * there is none.
 */
package app.core;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ChooseFunction extends NamedFunction 
{
	public static final FunctionDeclaration FACTORY = new ChooseFunctionFactory();

	public ChooseFunction(final List arguments) throws InvalidNumberOfArguments 
	{
		super(ChooseFunction.FACTORY, arguments);
		// At least one pair is required.
		this.checkArgumentCount(2, Integer.MAX_VALUE);
	}

	@Override
	public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException 
	{
		// pairs of logical expressions and values. If the number of arguments is odd, the
		// last argument is the default value.
		int limit = this.getArgumentCount();
		
		// An odd count leaves the last argument as the default, outside the pair loop.
		if (this.getArgumentCount() % 2 != 0)
		{
			limit--;
		}
		
		for (int i = 0; i < limit; i += 2)
		{
			// Only the chosen value is evaluated: with (c1, v1, c2, v2, d), c1 false and c2 true
			// returns v2 without evaluating v1 or d.
			final boolean matched = CastFunction.toBoolean(this.evaluateArgument(i));
			
			if (matched)
			{
				return this.evaluateArgument(i + 1);
			}
		}

		if (this.getArgumentCount() % 2 != 0)
		{
			return this.evaluateArgument(this.getArgumentCount() - 1);
		}
		
		// Even count and no true condition.
		return null;
	} 
}
