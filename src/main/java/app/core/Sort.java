/*
 * Sorts all argument values together in natural order, after flattening nested collections into
 * one list.
 */
package app.core;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Sort extends NamedFunction {

	public static final FunctionDeclaration factory = new SortFactory();

	public Sort(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, Integer.MAX_VALUE);
	}

	@Override
	public final Object evaluate()
		throws 	XmlDoc.ExInvalidPathSyntax,
	    		ExSyntaxError,
	    		XPath.ExInvalid,
	    		MalformedURLException
	{
		List<?> args = evaluateArguments();

		List<Object> result = new ArrayList<Object>();

		flatten(result, args);

		// Collections.sort needs mutually Comparable elements, so mixing, say, a String and an
		// Integer throws ClassCastException. Example: arguments 3 and [1, [2]] flatten to [3, 1,
		// 2] and sort to [1, 2, 3].
		Collections.sort((List) result);

		return result;
	}

	private static void flatten(List<Object> to, Collection<?> from){
		for(Object item : from){
			if(item instanceof Collection)
				flatten(to, (Collection<?>) item);
			else
				to.add(item);
		}
	}
}
